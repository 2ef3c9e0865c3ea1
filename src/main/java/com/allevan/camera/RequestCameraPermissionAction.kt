/*
 * Hands a new OpenSelectorFallbackAction, which opens the photo picker, to
 * PermissionHelper.runWithPermission for this activity.
 */
package com.allevan.camera

import corelib.util.common.PermissionUtil as PermissionHelper

class RequestCameraPermissionAction(
    private val activity: CameraActivity
) : () -> Unit {
    override fun invoke() {
        PermissionHelper.runWithPermission(activity, OpenSelectorFallbackAction(activity))
    }
}
