// Stand-in for CameraX androidx.camera.core.ImageCaptureException: why a capture failed.
package androidx.camera.core

/**
 * Unlike CameraX's, it carries no imageCaptureError code, only a message and a cause.
 */
class ImageCaptureException(message: String, cause: Throwable? = null) : Exception(message, cause)
