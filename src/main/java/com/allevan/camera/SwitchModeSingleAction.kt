/*
 * Requests single-shot mode through showModeDialogIfNeeded with CaptureModeCallback.MODE_SINGLE.
 */
package com.allevan.camera

class SwitchModeSingleAction(
    private val activity: CameraActivity
) : () -> Unit {
    override fun invoke() {
        activity.showModeDialogIfNeeded(CaptureModeCallback.MODE_SINGLE)
    }
}
