package com.allevan.camera

import android.view.OrientationEventListener
import android.view.Surface

class OrientationListener(
    private val activity: CameraActivity
) : OrientationEventListener(activity) {
    override fun onOrientationChanged(orientation: Int) {
        // Near-flat devices report ORIENTATION_UNKNOWN; returning keeps the last rotation.
        if (orientation == ORIENTATION_UNKNOWN) {
            return
        }
        // Maps the device orientation in degrees to the capture target rotation
        val rotation = when (orientation) {
            in 45..< 135 -> Surface.ROTATION_270
            in 135..< 225 -> Surface.ROTATION_180
            in 225..< 315 -> Surface.ROTATION_90
            else -> Surface.ROTATION_0
        }
        // Skipped while imageCapture is null. Example: 100° gives ROTATION_270, 350° gives
        // ROTATION_0.
        activity.imageCapture?.targetRotation = rotation
    }
}
