// Stand-in for Luban 1.1.x (top.zibin.luban.Luban): compresses an image off the main thread. A file of
// at most ignoreBy KB is handed back as it is; a larger one is decoded with a growing inSampleSize until
// its JPEG (quality 80) fits in ignoreBy KB, and written to the app's cache dir with the source's EXIF
// orientation. The listener is called on the main thread.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors

/**
 * Unlike Luban, which works out a single inSampleSize from the image's width and height and uses
 * ignoreBy only to decide whether to compress, this stub decodes the image again at each doubled
 * inSampleSize until the JPEG fits within ignoreBy KB or the shorter side is no longer above 64
 * pixels.
 */
class Luban private constructor() {

    class Builder internal constructor(private val context: Context) {
        private var path: String? = null
        private var ignoreBy = 100
        private var listener: OnCompressListener? = null

        fun load(path: String): Builder = apply { this.path = path }

        /** Size in KB under which a file is not compressed. */
        fun ignoreBy(size: Int): Builder = apply { ignoreBy = size }

        fun setCompressListener(listener: OnCompressListener): Builder = apply { this.listener = listener }

        fun launch() {
            val main = Handler(Looper.getMainLooper())
            val source = path
            main.post { listener?.onStart() }
            worker.execute {
                try {
                    val file = compress(File(source ?: throw IOException("no image loaded")))
                    main.post { listener?.onSuccess(file) }
                } catch (e: Throwable) {
                    main.post { listener?.onError(e) }
                }
            }
        }

        private fun compress(source: File): File {
            if (!source.isFile) throw IOException("$source is not a file")
            val limit = ignoreBy * 1024L
            if (source.length() <= limit) return source
            val options = BitmapFactory.Options()
            var bytes: ByteArray
            var side: Int
            do {
                val bitmap = BitmapFactory.decodeFile(source.absolutePath, options)
                    ?: throw IOException("$source is not an image")
                side = minOf(bitmap.width, bitmap.height)
                bytes = ByteArrayOutputStream().use {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it)
                    it.toByteArray()
                }
                bitmap.recycle()
                options.inSampleSize = maxOf(1, options.inSampleSize) * 2
            } while (bytes.size > limit && side > 64)
            val dir = File(context.cacheDir, "luban_disk_cache").apply { mkdirs() }
            val out = File.createTempFile("luban", ".jpg", dir)
            out.writeBytes(bytes)
            val orientation = ExifInterface(source.absolutePath).getAttribute(ExifInterface.TAG_ORIENTATION)
            if (orientation != null) {
                ExifInterface(out.absolutePath).apply {
                    setAttribute(ExifInterface.TAG_ORIENTATION, orientation)
                    saveAttributes()
                }
            }
            return out
        }
    }

    companion object {
        private val worker = Executors.newSingleThreadExecutor { r ->
            Thread(r, "luban").apply { isDaemon = true }
        }

        @JvmStatic
        fun with(context: Context): Builder = Builder(context.applicationContext)
    }
}
