package common.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.TextView
import com.jj.scan.farahead.R
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Exports content as a text file named after timeMillis, in the app's "export" folder. The
 * callback gets the file's path, or "" when there was nothing to write or the write failed.
 */
class ExportDialog(private val activity: Activity, timeMillis: Long, private val content: String?) : Dialog(activity) {

    interface Callback {
        fun onExport(path: String)
    }

    private var callback: Callback? = null
    private val fileName = "导出_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(Date(timeMillis)) + ".txt"

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_tip)
        findViewById<TextView>(R.id.tv_title).text = "导出"
        findViewById<TextView>(R.id.tv_message).text = "导出为文本文件：$fileName"
        findViewById<TextView>(R.id.tv_confirm).text = "导出"
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            callback?.onExport(export())
        }
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    private fun export(): String {
        if (content.isNullOrEmpty()) return ""
        val dir = File(activity.getExternalFilesDir(null) ?: activity.filesDir, "export")
        val file = File(dir, fileName)
        return try {
            dir.mkdirs()
            file.writeText(content)
            file.absolutePath
        } catch (e: IOException) {
            ""
        }
    }
}
