package com.velvatra.folderpicker

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jj.scan.farahead.R

/**
 * The "more" menu of one list item: shows its name and path and offers rename and move. The
 * host dismisses it once the rename is done.
 */
class FoldDialog(mContext: Context? = null, private var name: String = "", private var path: String = "") : BaseDialogFragment() {

    private var listener: OptionListener? = null

    //0 重命名 1 移动
    interface OptionListener {
        fun onResult(type: Int, str: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.BottomDialog)
    }

    fun setListener(listener: OptionListener?) {
        this.listener = listener
    }

    /**
     * Points a reused dialog at another item; updates the shown texts when the view exists.
     */
    fun setPath(name: String, path: String) {
        this.name = name
        this.path = path
        showTexts()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_fold
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.tv_rename).setOnClickListener {
            listener?.onResult(0, name)
        }
        view.findViewById<TextView>(R.id.tv_move).setOnClickListener {
            listener?.onResult(1, name)
        }
        showTexts()
    }

    private fun showTexts() {
        val view = view ?: return
        view.findViewById<TextView>(R.id.tv_title).text = name
        view.findViewById<TextView>(R.id.tv_path).text = path
    }
}
