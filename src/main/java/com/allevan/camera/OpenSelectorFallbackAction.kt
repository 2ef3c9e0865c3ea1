package com.allevan.camera

import android.content.Intent

class OpenSelectorFallbackAction(
    private val activity: CameraActivity
) : () -> Unit {
    override fun invoke() {
        // Builds the same intent and request code 700 as OpenSelectorAction.
        val intent = Intent(activity, PhotoPickActivity::class.java)
            .putExtra("isagin", activity.flashModeProperty)
            .putExtra("isSelectorqNumber", activity.viewCache)
            .putExtra("contentType", activity.isAnalyzerOn)
        activity.startActivityForResult(intent, 700)
    }
}
