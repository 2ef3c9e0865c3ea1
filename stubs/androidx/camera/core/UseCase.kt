// Stand-in for CameraX androidx.camera.core.UseCase: the common type of Preview, ImageCapture and ImageAnalysis.
package androidx.camera.core

import android.graphics.Bitmap

abstract class UseCase {
    /** The camera's frame while bound (set by ProcessCameraProvider), else null. */
    @Volatile
    internal var frame: Bitmap? = null
        private set

    internal open fun onBind(frame: Bitmap) {
        this.frame = frame
    }

    internal open fun onUnbind() {
        frame = null
    }
}
