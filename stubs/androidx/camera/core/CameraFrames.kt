// Stand-in for the CameraX camera device (androidx.camera.*): where the stand-in camera's picture comes from.
// The picture is the image file that the preference "camera_source_image" in the SharedPreferences
// "settings" names; without it (or if it can't be decoded) a plain frame is drawn: a light page with
// a dark rectangle, 1080x1920 portrait. Real pixels need Robolectric's @GraphicsMode(NATIVE).
package androidx.camera.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.Log
import java.nio.ByteBuffer

internal object CameraFrames {
    const val PREFS = "settings"
    const val KEY_SOURCE_IMAGE = "camera_source_image"

    fun load(context: Context): Bitmap {
        val path = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SOURCE_IMAGE, null)
        if (!path.isNullOrEmpty()) {
            BitmapFactory.decodeFile(path)?.let { return it }
            Log.w("CameraX", "camera_source_image $path can't be decoded, using the plain frame")
        }
        val frame = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(frame)
        canvas.drawColor(Color.rgb(236, 236, 232))
        canvas.drawRect(180f, 480f, 900f, 1440f, Paint().apply { color = Color.rgb(48, 48, 48) })
        return frame
    }

    /** The luminance (Y) plane of the frame, one byte a pixel, row stride = width. */
    fun luminance(frame: Bitmap): ByteBuffer {
        val w = frame.width
        val h = frame.height
        val pixels = IntArray(w * h)
        frame.getPixels(pixels, 0, w, 0, 0, w, h)
        // The bytes are packed with no row padding, whereas a CameraX Y plane may have a row
        // stride wider than the image width.
        val y = ByteArray(w * h)
        for (i in pixels.indices) {
            val p = pixels[i]
            y[i] = ((Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000).toByte()
        }
        return ByteBuffer.wrap(y)
    }
}
