/*
 * Opens the export dialog for the activity's current photo, passing the current time and the
 * photo's save type.
 */
package com.allevan.camera

import common.ui.dialog.ExportDialog

class ExportAction(private val activity: ScanActivity) : Function0<Unit> {

    override fun invoke() {
        val photo = activity.photo
        // Without a photo the dialog is never shown.
        if (photo == null) {
            return
        }
        val dialog = ExportDialog(activity, System.currentTimeMillis(), photo.saveType)
        // The callback holds the activity so it can report and open the result.
        dialog.setCallback(ExportDialogCallback(activity))
        dialog.show()
    }
}
