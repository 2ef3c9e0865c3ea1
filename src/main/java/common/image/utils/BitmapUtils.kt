package common.image.utils

import android.graphics.Bitmap
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object BitmapUtils {

    /** 照片 EXIF 里记录的旋转角度(0/90/180/270) */
    fun readPictureDegree(path: String): Int {
        val orientation = try {
            ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } catch (e: IOException) {
            ExifInterface.ORIENTATION_NORMAL
        }
        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    }

    fun rotateBitmap(bitmap: Bitmap?, degree: Int): Bitmap? {
        if (bitmap == null) return null
        val matrix = Matrix()
        matrix.postRotate(degree.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /** 存为 PNG, 成功返回 true */
    fun saveBitmap(bitmap: Bitmap?, file: File): Boolean {
        if (bitmap == null) return false
        return try {
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } catch (e: IOException) {
            false
        }
    }
}

fun Bitmap.saveBitmap(file: File): Boolean = BitmapUtils.saveBitmap(this, file)
