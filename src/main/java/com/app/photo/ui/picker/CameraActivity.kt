/*
 * Takes one photo with the back camera and returns its path. initData waits for the CameraX
 * provider, then on the main thread builds a preview and a quality-first capture use case. It
 * unbinds anything already bound and binds both use cases to this activity's lifecycle. Tapping
 * the shutter saves a JPEG in the app's external pictures folder. Once the photo is saved, the
 * activity finishes with RESULT_OK and the path under "imageUri".
 */
package com.app.photo.ui.picker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.widget.ImageView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.allevan.jterejsjs.oieuhejj.BaseActivity
import com.jj.scan.farahead.R
import java.io.File

/**
 * 选图页的拍照: 拍一张就返回, RESULT_OK 带 "imageUri"(照片文件路径)
 */
class CameraActivity : BaseActivity() {

    /**
     * Null until the provider callback runs, so shutter taps before then are ignored.
     */
    private var imageCapture: ImageCapture? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_picker_camera
    }

    override fun initContent(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.iv_take).setOnClickListener {
            takePhoto()
        }
    }

    override fun initData() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            val provider = cameraProviderFuture.get()
            val preview = Preview.Builder().build()
            imageCapture = ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .build()
            // Unbinds earlier use cases first, so this binding starts from nothing bound.
            provider.unbindAll()
            provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture)
            preview.setSurfaceProvider(findViewById<PreviewView>(R.id.pv_picker_camera).surfaceProvider)
        }, ContextCompat.getMainExecutor(this))
    }

    private fun takePhoto() {
        val imageCapture = imageCapture ?: return
        // The file is named with the current time in milliseconds. The app's own external files
        // folder needs no storage permission.
        val photoFile = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "${System.currentTimeMillis()}.jpg")
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()
        imageCapture.takePicture(outputOptions, ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    setResult(Activity.RESULT_OK, Intent().putExtra("imageUri", photoFile.absolutePath))
                    finish()
                }

                // On failure only a log line is written; the activity stays open and no result is
                // set.
                override fun onError(exception: ImageCaptureException) {
                    Log.e("CameraActivity", "Photo capture failed: ${exception.message}")
                }
            })
    }
}
