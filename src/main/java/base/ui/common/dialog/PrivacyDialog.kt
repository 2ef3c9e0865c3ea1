/*
 * Shows a modal consent dialog on the dialog_tip layout and fills its title, message and both
 * buttons with consent text. Each button dismisses the dialog before it calls the listener, so the
 * listener can open other screens or finish the activity with no dialog left showing.
 */
package base.ui.common.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.TextView
import com.jj.scan.farahead.R

/**
 * Asks for consent to the user agreement and privacy policy. It can only be left through
 * "同意" or "不同意".
 */
class PrivacyDialog(activity: Activity, private val listener: Listener) : Dialog(activity) {

    interface Listener {
        fun onAgree()
        fun onDisagree()
    }

    companion object {
        /**
         * Builds and shows the dialog in one call. The returned dialog lets the caller dismiss it
         * later.
         */
        fun show(activity: Activity, listener: Listener): PrivacyDialog {
            val dialog = PrivacyDialog(activity, listener)
            dialog.show()
            return dialog
        }
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_tip)
        // Turns off dismissal by the back key and by touches outside the dialog, so the user can
        // leave only through one of the two buttons.
        setCancelable(false)
        findViewById<TextView>(R.id.tv_title).text = "用户协议与隐私政策"
        findViewById<TextView>(R.id.tv_message).text =
            "欢迎使用！在使用前，请您仔细阅读《用户协议》和《隐私政策》。我们会按照上述条款收集、使用您的信息，用于提供文档扫描、识别和存储服务。点击“同意”即表示您已阅读并同意上述条款。"
        findViewById<TextView>(R.id.tv_cancel).text = "不同意"
        findViewById<TextView>(R.id.tv_confirm).text = "同意"
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
            listener.onDisagree()
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            listener.onAgree()
        }
    }
}
