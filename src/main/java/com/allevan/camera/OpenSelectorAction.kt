package com.allevan.camera

import android.content.Intent

class OpenSelectorAction(
    private val activity: CameraActivity
) : () -> Unit {
    override fun invoke() {
        // Forwards flashModeProperty, viewCache and isAnalyzerOn to the picker; request code 700
        // tags the result.
        val intent = Intent(activity, PhotoPickActivity::class.java)
            .putExtra("isagin", activity.flashModeProperty)
            .putExtra("isSelectorqNumber", activity.viewCache)
            .putExtra("contentType", activity.isAnalyzerOn)
        activity.startActivityForResult(intent, 700)
    }
}
