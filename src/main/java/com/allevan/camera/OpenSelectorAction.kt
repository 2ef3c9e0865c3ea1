package com.allevan.camera

import android.content.Intent

class OpenSelectorAction(
    private val activity: CameraActivity
) : () -> Unit {
    override fun invoke() {
        // Forwards isAgain, selectorNumber and contentType to the picker; request code 700
        // tags the result.
        val intent = Intent(activity, PhotoPickActivity::class.java)
            .putExtra("isagin", activity.isAgain)
            .putExtra("isSelectorqNumber", activity.selectorNumber)
            .putExtra("contentType", activity.contentType)
        activity.startActivityForResult(intent, 700)
    }
}
