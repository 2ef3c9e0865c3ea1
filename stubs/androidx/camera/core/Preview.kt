// Stand-in for CameraX androidx.camera.core.Preview: hands the camera's frame to the surface provider
// (androidx.camera.view.PreviewView shows it).
package androidx.camera.core

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Size

class Preview private constructor() : UseCase() {
    private var surfaceProvider: SurfaceProvider? = null

    /**
     * Gets one still Bitmap, posted to the main thread, instead of CameraX's SurfaceRequest for a
     * live stream.
     */
    fun interface SurfaceProvider {
        fun onSurfaceRequested(frame: Bitmap)
    }

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider = provider
        show()
    }

    override fun onBind(frame: Bitmap) {
        super.onBind(frame)
        show()
    }

    private fun show() {
        val provider = surfaceProvider ?: return
        val frame = frame ?: return
        Handler(Looper.getMainLooper()).post { provider.onSurfaceRequested(frame) }
    }

    class Builder {
        fun setTargetRotation(rotation: Int): Builder = this
        fun setTargetResolution(size: Size): Builder = this
        fun build(): Preview = Preview()
    }
}
