/*
 * Does the same launch as LaunchPhotoPick, with the extras read when invoked rather than when
 * constructed; RequestPhotoPickPermission hands an instance of it to
 * PermissionUtil.requestManageStorage as the callback.
 */
package com.allevan.camera

import android.content.Intent

class LaunchPhotoPickGranted(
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
