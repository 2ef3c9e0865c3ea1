/*
 * Wraps the activity's resetCapture call as a no-argument function object.
 */
package com.allevan.camera

class ResetCamera(
    private val activity: CameraActivity
) : () -> Unit {
    override fun invoke() {
        activity.resetCapture()
    }
}
