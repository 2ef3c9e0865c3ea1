package com.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView
import com.jj.scan.farahead.R

/**
 * Says why a permission is needed before the system asks for it. setType: 0 storage (album),
 * 1 camera. Confirm closes the dialog, then the listener makes the request.
 */
class StoragePermissionDialog(context: Context) : Dialog(context) {

    fun interface OnConfirmListener {
        fun onConfirm()
    }

    private var onConfirmListener: OnConfirmListener? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_tip)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            onConfirmListener?.onConfirm()
        }
        setType(0)
    }

    fun setOnConfirmListener(listener: OnConfirmListener?) {
        onConfirmListener = listener
    }

    fun setType(type: Int) {
        if (type == 1) {
            findViewById<TextView>(R.id.tv_title).text = "相机权限说明"
            findViewById<TextView>(R.id.tv_message).text = "拍摄文档和证件需要使用相机，请在接下来的系统提示中允许相机权限。"
        } else {
            findViewById<TextView>(R.id.tv_title).text = "存储权限说明"
            findViewById<TextView>(R.id.tv_message).text = "读取相册图片和保存文档需要存储权限，请在接下来的系统提示中允许存储权限。"
        }
    }
}
