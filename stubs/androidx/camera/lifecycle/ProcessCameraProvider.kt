// Stand-in for CameraX androidx.camera.lifecycle.ProcessCameraProvider: one provider for the process.
// Binding hands every use case the camera's frame (androidx.camera.core.CameraFrames: the image file the
// preference "camera_source_image" in "settings" names, else a plain generated page) and, while an
// ImageAnalysis is bound, offers it a frame every 200 ms; unbindAll stops that.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.CameraFrames
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.UseCase
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class ProcessCameraProvider private constructor(private val context: Context) {
    private val bound = mutableListOf<UseCase>()
    private var frames: ScheduledFuture<*>? = null

    /**
     * Returns nothing and ignores the lifecycle owner and selector, so analysis frames keep coming
     * until unbindAll. CameraX's bindToLifecycle returns the Camera and starts and stops the use
     * cases with the owner's lifecycle.
     */
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase?) {
        val frame = CameraFrames.load(context)
        for (useCase in useCases) {
            if (useCase == null) continue
            useCase.onBind(frame)
            bound.add(useCase)
        }
        frames?.cancel(false)
        val analyses = bound.filterIsInstance<ImageAnalysis>()
        frames = if (analyses.isEmpty()) null else
            ticker.scheduleAtFixedRate({ analyses.forEach { it.offerFrame() } }, 0, 200, TimeUnit.MILLISECONDS)
    }

    fun unbindAll() {
        frames?.cancel(false)
        frames = null
        bound.forEach { it.onUnbind() }
        bound.clear()
    }

    companion object {
        private var instance: ProcessCameraProvider? = null

        private val ticker = Executors.newSingleThreadScheduledExecutor { r ->
            Thread(r, "camera-frames").apply { isDaemon = true }
        }

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> {
            val app = context.applicationContext
            val provider = synchronized(this) {
                // a new Application (as each Robolectric test has) gets a new provider
                instance?.takeIf { it.context === app }
                    ?: ProcessCameraProvider(app).also { instance?.unbindAll(); instance = it }
            }
            return DoneFuture(provider)
        }
    }

    /** The provider is ready at once. */
    private class DoneFuture<V>(private val value: V) : ListenableFuture<V> {
        override fun addListener(listener: Runnable, executor: Executor) = executor.execute(listener)
        override fun cancel(mayInterruptIfRunning: Boolean) = false
        override fun isCancelled() = false
        override fun isDone() = true
        override fun get(): V = value
        override fun get(timeout: Long, unit: TimeUnit): V = value
    }
}
