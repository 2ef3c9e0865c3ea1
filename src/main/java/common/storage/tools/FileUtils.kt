package common.storage.tools

import android.content.Context
import java.io.File

object FileUtils {

    /** 应用私有目录下的文件(只给出路径, 由调用方写入) */
    fun createFile(context: Context, name: String): File = File(context.filesDir, name)

    fun copyFile(src: String, dst: String) {
        File(src).copyTo(File(dst), overwrite = true)
    }
}
