// Stand-in for CameraX androidx.camera.view.PreviewView: the viewfinder shows the stand-in camera's
// frame, scaled to fill the view.
package androidx.camera.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.camera.core.Preview

class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * No setScaleType exists, so it always crops to fill, like CameraX's default FILL_CENTER.
     */
    private val image = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    init {
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    val surfaceProvider = Preview.SurfaceProvider { frame -> image.setImageBitmap(frame) }
}
