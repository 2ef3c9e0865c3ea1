package com.allevan.camera

class SwitchModeSingleAction(
    private val activity: CameraActivity
) : () -> Unit {
    override fun invoke() {
        // Uses the shared CaptureModeCallback.MODE_SINGLE constant, value 1.
        activity.switchCaptureMode(CaptureModeCallback.MODE_SINGLE)
    }
}
