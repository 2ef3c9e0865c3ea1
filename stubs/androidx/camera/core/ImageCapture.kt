// Stand-in for CameraX androidx.camera.core.ImageCapture: takePicture writes the camera's frame
// (see CameraFrames) as a JPEG file to the output file and reports on the given executor.
package androidx.camera.core

import android.graphics.Bitmap
import android.util.Size
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executor

/**
 * Capture mode, target resolution and metadata are ignored, and flash mode and rotation are only
 * stored, so every shot is the bound frame as a quality-95 JPEG without EXIF orientation; CameraX
 * applies these settings.
 */
class ImageCapture private constructor(var flashMode: Int, var targetRotation: Int) : UseCase() {

    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        val frame = frame
        executor.execute {
            if (frame == null) {
                callback.onError(ImageCaptureException("Not bound to a valid Camera"))
                return@execute
            }
            try {
                options.file.parentFile?.mkdirs()
                FileOutputStream(options.file).use { frame.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            } catch (e: Exception) {
                callback.onError(ImageCaptureException("Failed to write " + options.file, e))
                return@execute
            }
            callback.onImageSaved(OutputFileResults())
        }
    }

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    class OutputFileResults internal constructor()

    class Metadata {
        var isReversedHorizontal = false
    }

    class OutputFileOptions private constructor(internal val file: File) {
        class Builder(private val file: File) {
            fun setMetadata(metadata: Metadata): Builder = this
            fun build(): OutputFileOptions = OutputFileOptions(file)
        }
    }

    class Builder {
        private var flashMode = FLASH_MODE_OFF
        private var targetRotation = 0
        fun setCaptureMode(captureMode: Int): Builder = this
        fun setFlashMode(flashMode: Int): Builder = apply { this.flashMode = flashMode }
        fun setTargetRotation(rotation: Int): Builder = apply { targetRotation = rotation }
        fun setTargetResolution(size: Size): Builder = this
        fun build(): ImageCapture = ImageCapture(flashMode, targetRotation)
    }

    companion object {
        const val CAPTURE_MODE_MAXIMIZE_QUALITY = 0
        const val FLASH_MODE_AUTO = 0
        const val FLASH_MODE_ON = 1
        const val FLASH_MODE_OFF = 2
    }
}
