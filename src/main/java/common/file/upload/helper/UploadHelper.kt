package common.file.upload.helper

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.StrictMode
import java.io.File

/**
 * 分享图片与文字(系统分享面板)
 */
object UploadHelper {

    fun uploadFile(context: Context, file: File) {
        allowFileUri()
        val intent = Intent(Intent.ACTION_SEND)
            .setType("image/*")
            .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
        context.startActivity(Intent.createChooser(intent, "分享"))
    }

    fun uploadFiles(context: Context, files: List<File>) {
        allowFileUri()
        val uris = ArrayList<Uri>()
        for (file in files) uris.add(Uri.fromFile(file))
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
            .setType("image/*")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        context.startActivity(Intent.createChooser(intent, "分享"))
    }

    fun shareTxt(context: Context, text: String) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(intent, "分享"))
    }

    // 没有 FileProvider: 用 file:// 地址, 放开 StrictMode 对它的检查
    private fun allowFileUri() {
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
    }
}
