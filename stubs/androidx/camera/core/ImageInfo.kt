// Stand-in for CameraX androidx.camera.core.ImageInfo: the stand-in camera's frames are upright.
package androidx.camera.core

/**
 * Only the rotation is given; CameraX's ImageInfo also reports a timestamp.
 */
interface ImageInfo {
    val rotationDegrees: Int
}
