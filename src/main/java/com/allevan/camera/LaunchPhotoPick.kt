/*
 * Starts PhotoPickActivity for a result under request code 700, copying the camera activity's
 * isAgain, selectorNumber and contentType into extras at each invocation.
 */
package com.allevan.camera

import android.content.Intent

class LaunchPhotoPick(
    private val activity: CameraActivity
) : () -> Unit {
    override fun invoke() {
        activity.startActivityForResult(
            Intent(activity, PhotoPickActivity::class.java)
                .putExtra("isagin", activity.isAgain)
                .putExtra("isSelectorqNumber", activity.selectorNumber)
                .putExtra("contentType", activity.contentType),
            700
        )
    }
}
