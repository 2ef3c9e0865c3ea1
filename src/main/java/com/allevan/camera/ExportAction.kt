package com.allevan.camera

import com.vsarqrqw.yetelkskhd.Photo
import common.ui.dialog.ExportDialog

class ExportAction(private val activity: ScanActivity) : Function0<Unit> {

    override fun invoke() {
        var photo: Photo? = null
        if (activity.photo != null) {
            photo = activity.photo
        }
        // Only backPhoto is exported; without it the dialog is never shown.
        if (photo == null) {
            return
        }
        val dialog = ExportDialog(activity, System.currentTimeMillis(), photo.saveType)
        dialog.setCallback(ExportDialogCallback(activity))
        dialog.show()
    }
}
