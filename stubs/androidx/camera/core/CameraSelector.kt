// Stand-in for CameraX androidx.camera.core.CameraSelector: only the back camera is asked for.
package androidx.camera.core

/**
 * Unlike CameraX, there is no DEFAULT_FRONT_CAMERA or Builder, and the provider here ignores the
 * selector.
 */
class CameraSelector private constructor() {
    companion object {
        @JvmField
        val DEFAULT_BACK_CAMERA = CameraSelector()
    }
}
