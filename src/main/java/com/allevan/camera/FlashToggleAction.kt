package com.allevan.camera

import androidx.camera.core.ImageCapture

class FlashToggleAction(
    private val activity: CameraActivity
) : () -> Unit {
    override fun invoke() {
        // Any value other than OFF, such as FLASH_MODE_AUTO, switches to OFF.
        if (activity.isAnalyzing == ImageCapture.FLASH_MODE_OFF) {
            activity.updateFlashMode(ImageCapture.FLASH_MODE_ON)
        } else {
            activity.updateFlashMode(ImageCapture.FLASH_MODE_OFF)
        }
        // Skipped while displayManager is null.
        activity.displayManager?.flashMode = activity.isAnalyzing
    }
}
