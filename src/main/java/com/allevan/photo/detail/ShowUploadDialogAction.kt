/*
 * Builds a file-action dialog titled with the photo's title, keeps it in optionsPopup, shows it,
 * then attaches UploadResultCallback to handle the chosen option.
 */
package com.allevan.photo.detail

import com.velvatra.folderpicker.FileActionDialog

class ShowUploadDialogAction(private val activity: PhotoDetailActivity) : () -> Unit {
    override fun invoke() {
        val title = activity.photo!!.title
        val dialog = FileActionDialog(activity, title)
        activity.optionsPopup = dialog
        activity.optionsPopup!!.show(activity.supportFragmentManager)
        activity.optionsPopup!!.setListener(UploadResultCallback(activity))
    }
}
