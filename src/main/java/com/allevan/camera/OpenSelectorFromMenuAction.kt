/*
 * Launches the photo picker for result 700 with the current isAgain, selectorNumber and
 * contentType, the same intent as OpenSelectorAction and OpenSelectorFallbackAction.
 */
package com.allevan.camera

import android.content.Intent

class OpenSelectorFromMenuAction(
    private val activity: CameraActivity
) : () -> Unit {
    override fun invoke() {
        val intent = Intent(activity, PhotoPickActivity::class.java)
            .putExtra("isagin", activity.isAgain)
            .putExtra("isSelectorqNumber", activity.selectorNumber)
            .putExtra("contentType", activity.contentType)
        activity.startActivityForResult(intent, 700)
    }
}
