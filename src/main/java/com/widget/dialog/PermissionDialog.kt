package com.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView
import com.jj.scan.farahead.R

/**
 * Tells that a permission was refused. type: 1 camera, 2 storage. Confirm ("去设置") closes
 * the dialog; the listener opens the app's settings.
 */
class PermissionDialog(context: Context, type: Int) : Dialog(context) {

    fun interface OnConfirmListener {
        fun onConfirm()
    }

    private var onConfirmListener: OnConfirmListener? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_tip)
        findViewById<TextView>(R.id.tv_title).text = "权限未开启"
        findViewById<TextView>(R.id.tv_confirm).text = "去设置"
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            onConfirmListener?.onConfirm()
        }
        setType(type)
    }

    fun setOnConfirmListener(listener: OnConfirmListener?) {
        onConfirmListener = listener
    }

    fun setType(type: Int) {
        findViewById<TextView>(R.id.tv_message).text = if (type == 1) {
            "相机权限已被拒绝，无法拍照。请前往设置开启相机权限。"
        } else {
            "存储权限已被拒绝，无法读取或保存图片。请前往设置开启存储权限。"
        }
    }
}
