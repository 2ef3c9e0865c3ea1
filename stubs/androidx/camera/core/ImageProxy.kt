// Stand-in for CameraX androidx.camera.core.ImageProxy: an analysis frame. planes[0] is the
// luminance (Y) plane; the stand-in carries no chroma planes.
package androidx.camera.core

import java.nio.ByteBuffer

/**
 * Unlike CameraX's, there is no format, cropRect or pixelStride.
 */
interface ImageProxy {
    val width: Int
    val height: Int
    val planes: Array<PlaneProxy>
    val imageInfo: ImageInfo

    /** Hands the frame back; the next frame is delivered only after this. */
    fun close()

    interface PlaneProxy {
        val buffer: ByteBuffer
        val rowStride: Int
    }
}
