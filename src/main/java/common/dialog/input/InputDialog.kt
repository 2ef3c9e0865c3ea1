package common.dialog.input

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import com.jj.scan.farahead.R

/**
 * A title and one text field (hint, pre-filled content). Confirm hands the text over as typed,
 * empty included; the caller decides what to accept.
 */
class InputDialog(context: Context, title: String, hint: String = "", content: String = "") : Dialog(context) {

    fun interface OnConfirmListener {
        fun onConfirm(content: String)
    }

    private var onConfirmListener: OnConfirmListener? = null
    private val tvTitle: TextView
    private val etContent: EditText

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_input)
        tvTitle = findViewById(R.id.tv_title)
        etContent = findViewById(R.id.et_content)
        setTexts(title, hint, content)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            onConfirmListener?.onConfirm(etContent.text.toString())
        }
    }

    fun setOnConfirmListener(listener: OnConfirmListener?) {
        onConfirmListener = listener
    }

    /**
     * Resets a reused dialog: title, hint and the field's text.
     */
    fun setTexts(title: String, hint: String = "", content: String = "") {
        tvTitle.text = title
        etContent.hint = hint
        etContent.setText(content)
        etContent.setSelection(content.length)
    }
}
