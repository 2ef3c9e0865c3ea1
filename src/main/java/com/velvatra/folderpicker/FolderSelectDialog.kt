package com.velvatra.folderpicker

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.jj.scan.farahead.R

/**
 * The loading dialog. type 1 shows "加载中…"; type 0 shows "处理中…" and the count that
 * setProgress reports.
 */
class FolderSelectDialog(mContext: Context? = null, private val type: Int = 0) : BaseDialogFragment() {

    private var progress = 0
    private var total = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_loading
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        showMessage()
    }

    fun setProgress(progress: Int, total: Int) {
        this.progress = progress
        this.total = total
        showMessage()
    }

    private fun showMessage() {
        val tvMessage = view?.findViewById<TextView>(R.id.tv_message) ?: return
        tvMessage.text = when {
            type == 1 -> "加载中…"
            total > 0 -> "处理中 $progress/$total"
            else -> "处理中…"
        }
    }
}
