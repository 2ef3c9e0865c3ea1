/*
 * Flips flashMode between off and on each time it is invoked, then copies the result to
 * imageCapture.
 */
package com.allevan.camera

import androidx.camera.core.ImageCapture

class FlashToggleAction(
    private val activity: CameraActivity
) : () -> Unit {
    override fun invoke() {
        if (activity.flashMode == ImageCapture.FLASH_MODE_OFF) {
            activity.flashMode = ImageCapture.FLASH_MODE_ON
        } else {
            activity.flashMode = ImageCapture.FLASH_MODE_OFF
        }
        // Skipped while imageCapture is null.
        activity.imageCapture?.flashMode = activity.flashMode
    }
}
