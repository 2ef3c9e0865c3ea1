/*
 * Gives the external storage root as the root directory for exported files.
 */
package com.base.utils

import android.os.Environment
import java.io.File

object PathHelper {

    /** 导出文件的根目录: 外部存储根目录(需所有文件访问权限或读写权限) */
    @Suppress("DEPRECATION")
    fun getDir(): File = Environment.getExternalStorageDirectory()
}
