/*
 * Sets the scan activity's isAgain flag to true when invoked.
 */
package com.allevan.camera

class CameraRequestAction(private val activity: ScanActivity) : Function0<Unit> {

    override fun invoke() {
        activity.isAgain = true
    }
}
