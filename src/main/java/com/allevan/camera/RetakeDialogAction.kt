/*
 * Shows the retake confirmation dialog, creating it on first use and attaching a new
 * RetakeConfirmListener each time.
 */
package com.allevan.camera

import common.ui.dialog.ConfirmDialog

class RetakeDialogAction(private val activity: ScanActivity) : Function0<Unit> {

    override fun invoke() {
        // The dialog is built once and reused on later calls.
        if (activity.retakeDialog == null) {
            activity.retakeDialog = ConfirmDialog(activity, "重拍替换", "重拍替换将删除当前图片，确定重拍吗？")
        }
        activity.retakeDialog!!.setOnConfirmListener(RetakeConfirmListener(activity))
        activity.retakeDialog!!.show()
        activity.retakeDialog!!.setTitle("重拍替换")
        activity.retakeDialog!!.setMessage("重拍替换将删除当前图片，确定重拍吗？")
    }
}
