package com.allevan.camera

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import com.jj.scan.farahead.R
import common.ui.dialog.ConfirmDialog as TipDialog
import common.util.support.ToastHelper as ToastUtil

class CaptureModeCallback(
    private val mode: Int,
    private val activity: CameraActivity,
    private val param: Int
) : TipDialog.OnConfirmListener {
    companion object {
        const val MODE_SINGLE = 1
        const val MODE_MULTI = 2
        const val MODE_CLOSE = 4
        const val MODE_OPEN = 3
        const val MODE_DEFAULT = 0
    }

    override fun onConfirm() {
        // MODE_CLOSE finishes the activity and skips the photo flow.
        if (mode == MODE_CLOSE) {
            activity.finish()
        } else {
            activity.resetCapture()
            // A nonzero mode with contentType not 1 only shows a toast; MODE_OPEN here gets the
            // multi-shot text.
            if (mode != MODE_DEFAULT && activity.contentType != 1) {
                ToastUtil.show(if (mode == MODE_SINGLE) "启用单张拍摄" else "启用多张拍摄")
            } else {
                // Reached for MODE_DEFAULT, or any mode when contentType is 1; single and multi
                // then do nothing more.
                when (mode) {
                    MODE_DEFAULT -> {
                        // param becomes the content type, and the layout follows it.
                        activity.contentType = param
                        activity.updateLayoutForMode(param)
                    }
                    MODE_OPEN -> {
                        activity.findViewById<RadioButton>(R.id.rb_take_more).isSelected = true
                        activity.findViewById<LinearLayout>(R.id.ly_camera).visibility = View.GONE
                    }
                }
            }
        }
    }
}
