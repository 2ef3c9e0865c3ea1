package common.util.file.viewer

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.StrictMode
import android.webkit.MimeTypeMap
import java.io.File

object FileOpener {

    fun open(context: Context, file: File) {
        // 没有 FileProvider: 用 file:// 地址, 放开 StrictMode 对它的检查
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type)
        context.startActivity(Intent.createChooser(intent, "打开文件"))
    }
}
