/*
 * Requests storage management via PermissionUtil under code 1001, handing it
 * LaunchPhotoPickGranted to open the photo picker.
 */
package com.allevan.camera

import corelib.util.common.PermissionUtil

class RequestPhotoPickPermission(
    private val activity: CameraActivity
) : () -> Unit {
    override fun invoke() {
        PermissionUtil.requestManageStorage(
            activity,
            1001,
            LaunchPhotoPickGranted(activity)
        )
    }
}
