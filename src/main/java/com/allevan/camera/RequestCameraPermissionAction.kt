package com.allevan.camera

import common.permission.helper.PermissionHelper

class RequestCameraPermissionAction(
    private val activity: CameraActivity
) : () -> Unit {
    override fun invoke() {
        // Hands OpenSelectorFallbackAction to PermissionHelper as the action for this request.
        PermissionHelper.requestPermission(activity, OpenSelectorFallbackAction(activity))
    }
}
