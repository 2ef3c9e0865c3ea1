/*
 * Shows a success toast and opens the exported file when the dialog reports a non-empty path; an
 * empty path does nothing.
 */
package com.allevan.camera

import android.widget.Toast
import java.io.File
import common.ui.dialog.ExportDialog
import common.util.file.viewer.FileOpener

class ExportDialogCallback(private val activity: ScanActivity) : ExportDialog.Callback {

    override fun onExport(path: String) {
        if (path.isNotEmpty()) {
            Toast.makeText(activity.application, "导出成功!", Toast.LENGTH_SHORT).show()
            FileOpener.open(activity, File(path))
        }
    }
}
