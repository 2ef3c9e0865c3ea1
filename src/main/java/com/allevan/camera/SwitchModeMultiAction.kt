/*
 * Requests multi-shot mode through showModeDialogIfNeeded with CaptureModeCallback.MODE_MULTI.
 */
package com.allevan.camera

class SwitchModeMultiAction(
    private val activity: CameraActivity
) : () -> Unit {
    override fun invoke() {
        activity.showModeDialogIfNeeded(CaptureModeCallback.MODE_MULTI)
    }
}
