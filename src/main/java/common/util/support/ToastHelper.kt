/*
 * Shows short toasts through App.CONTEXT and skips null or empty text; showToast sends a string
 * here.
 */
package common.util.support

import android.widget.Toast
import com.uytegsjjs.yuetetsjs.App

object ToastHelper {

    fun show(msg: String?) {
        if (msg.isNullOrEmpty()) return
        Toast.makeText(App.CONTEXT, msg, Toast.LENGTH_SHORT).show()
    }
}

fun String.showToast() = ToastHelper.show(this)
