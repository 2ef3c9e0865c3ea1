// Stand-in for CameraX androidx.camera.core.ImageAnalysis: while bound, ProcessCameraProvider offers
// the camera's frame a few times a second; a frame goes to the analyzer on its executor unless the
// previous one is still open (not yet closed), as with CameraX's keep-only-latest strategy.
package androidx.camera.core

import android.graphics.Bitmap
import android.util.Size
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Target resolution and rotation are ignored, and each frame carries only the Y plane with
 * rotationDegrees 0. CameraX honours those settings and by default delivers three-plane
 * YUV_420_888 images with the sensor's rotation.
 */
class ImageAnalysis private constructor() : UseCase() {
    @Volatile
    private var executor: Executor? = null
    @Volatile
    private var analyzer: Analyzer? = null
    @Volatile
    private var luminance: ByteBuffer? = null
    private val open = AtomicBoolean(false)

    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
    }

    override fun onBind(frame: Bitmap) {
        super.onBind(frame)
        luminance = CameraFrames.luminance(frame)
    }

    override fun onUnbind() {
        super.onUnbind()
        luminance = null
    }

    internal fun offerFrame() {
        val frame = frame ?: return
        val y = luminance ?: return
        val executor = executor ?: return
        val analyzer = analyzer ?: return
        if (!open.compareAndSet(false, true)) return
        val image = object : ImageProxy {
            override val width = frame.width
            override val height = frame.height
            override val planes = arrayOf<ImageProxy.PlaneProxy>(object : ImageProxy.PlaneProxy {
                override val buffer: ByteBuffer = y.asReadOnlyBuffer()
                override val rowStride = frame.width
            })
            override val imageInfo = object : ImageInfo {
                override val rotationDegrees = 0
            }

            override fun close() {
                open.set(false)
            }
        }
        executor.execute { analyzer.analyze(image) }
    }

    class Builder {
        fun setTargetResolution(size: Size): Builder = this
        fun setTargetRotation(rotation: Int): Builder = this
        fun build(): ImageAnalysis = ImageAnalysis()
    }
}
