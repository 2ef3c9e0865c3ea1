package common.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView
import com.jj.scan.farahead.R

/**
 * Title, message, and a confirm button; the cancel button shows when showCancel is true. Either
 * button closes the dialog before its listener runs.
 */
class ConfirmDialog(
    context: Context,
    title: String,
    message: String,
    showCancel: Boolean = true,
    confirmText: String = "确定"
) : Dialog(context) {

    fun interface OnConfirmListener {
        fun onConfirm()
    }

    fun interface OnCancelClickListener {
        fun onCancelClick()
    }

    private var onConfirmListener: OnConfirmListener? = null
    private var onCancelClickListener: OnCancelClickListener? = null
    private val tvTitle: TextView
    private val tvMessage: TextView

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_tip)
        tvTitle = findViewById(R.id.tv_title)
        tvMessage = findViewById(R.id.tv_message)
        setTitle(title)
        setMessage(message)
        findViewById<TextView>(R.id.tv_confirm).text = confirmText
        findViewById<TextView>(R.id.tv_cancel).visibility = if (showCancel) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            onConfirmListener?.onConfirm()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
            onCancelClickListener?.onCancelClick()
        }
    }

    fun setOnConfirmListener(listener: OnConfirmListener?) {
        onConfirmListener = listener
    }

    fun setOnCancelClickListener(listener: OnCancelClickListener?) {
        onCancelClickListener = listener
    }

    /**
     * An empty title hides the title row.
     */
    override fun setTitle(title: CharSequence?) {
        tvTitle.text = title
        tvTitle.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setMessage(message: String) {
        tvMessage.text = message
    }
}
