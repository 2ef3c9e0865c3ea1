/*
 * Runs a CameraX screen that either captures photos into a list of file paths or scans QR codes,
 * and then hands the result to ScanActivity or back to the calling screen. initCameraView reads
 * contentType and isAgain from the launch intent, and those two fields drive most of what follows:
 * the layout in updateLayoutForMode, the analyzer that startCamera binds, the photo limit, and
 * where finishWithResult sends the result. photoFileList is the shared state. handleFinishCapture
 * appends each saved file, finishWithResult wraps the list in a Photo, and resetCapture starts a
 * fresh list. Camera and storage access first go through an intro dialog and a runtime request,
 * and a denied dialog links to app settings. startCamera must bind the use cases before takePhoto
 * can capture; until then, a shutter press starts the camera instead.
 */
package com.allevan.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.util.Size
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.cardlist.adapter.CardFunctionAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jj.scan.farahead.R
import com.vsarqrqw.yetelkskhd.Photo
import com.allevan.jterejsjs.oieuhejj.BaseActivity2
import com.allevan.photo.detail.PhotoDetailActivity
import com.app.ui.RecognitionViewModel
import com.scanwidget.view.ScannerPreviewView
import com.zalvetro.uyetetjhsj.FuncationDataTask

import corelib.guard.core.ActionGuard
import common.storage.tools.FileUtils
import com.tbruyelle.rxpermissions2.RxPermissions as PermissionRequester
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import common.utils.kit.ClickUtils as ClickHelper
import corelib.util.common.DateUtil
import corelib.util.common.PermissionUtil
import base.util.common.AgreementStore as SpUtil
import app.util.common.GuideHelper as StatusBarUtil
import common.util.support.ToastHelper as ToastUtil
import com.widget.dialog.PermissionDialog as PermissionDeniedDialog
import com.widget.dialog.StoragePermissionDialog as PermissionIntroDialog
import common.ui.dialog.ConfirmDialog as TipDialog
import org.koin.androidx.viewmodel.ext.android.getViewModel

import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class CameraActivity : BaseActivity2<RecognitionViewModel>() {
    
    /**
     * Stays null until the provider future in startCamera completes on the main executor. onPause
     * unbinds only when it is non-null, and that is also the only place that sets pausedByApp.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Single worker thread created in initCameraView. It must exist before startCamera or
     * takePhoto hands it to CameraX for analysis frames and capture callbacks. onDestroy shuts it
     * down.
     */
    private lateinit var cameraExecutor: ExecutorService

    /**
     * True from onResume until onStop or finishWithResult. onResult ignores decoded codes while it
     * is false, so a decode that arrives after the screen has been left does not launch
     * ScanActivity.
     */
    private var isForeground = false
    /**
     * Records whether the last startCamera bound the QR analyzer (contentType 4) or the
     * frame-dropping one. updateLayoutForMode reads it to decide whether a mode switch must rebind
     * the camera.
     */
    private var isAnalyzerOn = false
    /**
     * Mode code read from the intent. finishWithResult maps 0 to 5 and 7 to 12 to a type name;
     * updateLayoutForMode has its own branches for 0, 1, 2, 4 and 12.
     */
    var contentType = 0
    /**
     * 0 is a new session whose photos go on to ScanActivity. Any other value returns the photos to
     * the caller with result 601. A value of 1 also forces single-shot mode in the layout and card
     * code.
     */
    var isAgain = 0
    /**
     * Card name picked from the card list, or from the intent when isAgain is not 0.
     * handleFinishCapture and updateCardTypeUi compare it against fixed names, and it is forwarded
     * to ScanActivity and PhotoDetailActivity.
     */
    var cardType: String? = null
    /**
     * Set in onPause only when a provider was actually unbound, so onResume rebinds just in that
     * case and leaves the first start to initCameraView.
     */
    private var pausedByApp = false

    private var infoDialog: TipDialog? = null
    /**
     * Stores the chosen card type before the dialog opens, because the confirm handler's
     * resetCapture reads cardType to lay out the card UI. The dialog is built once and reused, and
     * its listener is replaced on every call.
     */
    private fun showPrintDialog(cardType: String) {
        this.cardType = cardType
        if (null == infoDialog) {
            infoDialog = TipDialog(
                this,
                "",
                "与打印A4纸扫描相同，可直接用于开户申请、事务办理",
                false,
                "开始制作"
            )
        }
        infoDialog!!.setOnConfirmListener(object : TipDialog.OnConfirmListener {
            override fun onConfirm() {
                // resetCapture(true) drops earlier shots and lays out the card controls with the
                // back button shown. It also hides ly_camera in card mode, so the camera row and
                // back button are made visible again right after it.
                resetCapture(true)
                findViewById<LinearLayout>(R.id.ly_camera).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_card_back).visibility = View.VISIBLE
            }
        })
        infoDialog!!.show()
    }

    private var deniedDialog: PermissionDeniedDialog? = null
    /**
     * Callers here pass type 1 for the camera and type 2 for storage. The dialog is built once
     * with the first type it gets, so setType runs on every call to keep later calls on their own
     * type. Confirm opens the app's settings page.
     */
    private fun showPermissionDeniedDialog(type: Int) {
        if (deniedDialog == null) {
            deniedDialog = PermissionDeniedDialog(this@CameraActivity, type)
        }
        deniedDialog!!.setOnConfirmListener(object : PermissionDeniedDialog.OnConfirmListener {
            override fun onConfirm() {
                PermissionUtil.openAppSettings(this@CameraActivity)
            }
        })
        deniedDialog!!.show()
        // setType is applied after show, so a reused dialog is switched to the current type each
        // time it opens.
        deniedDialog!!.setType(type)
    }

    /**
     * Confirmation dialog shared by every action of showModeDialogIfNeeded.
     */
    private var modeDialog: TipDialog? = null

    // action: 0 switch content type, 1 single shot, 2 multi shot, 3 back to card list, 4 leave
    fun showModeDialogIfNeeded(action: Int, targetType: Int = 0) {
        // With at least one captured photo, each action first needs confirmation because it
        // discards photoFileList. With none, the action runs at once. Actions 1 and 2 show a toast
        // on that direct path only.
        if (photoFileList.size > 0) {
            val switchMessage = "切换将放弃已拍摄页面，确定切换吗？"
            // The dialog is created with the message of the first action that needs it. setMessage
            // after show replaces that message on every call, so a later back action does not show
            // the switch text.
            if (null == modeDialog) {
                modeDialog = TipDialog(
                    this@CameraActivity,
                    "提示",
                    if (action == 0) "切换将放弃已拍摄页面，确定切换吗？" else "返回将放弃已拍摄页面，确认返回吗？"
                )
            }
            modeDialog!!.setOnConfirmListener(object : TipDialog.OnConfirmListener {
                override fun onConfirm() {
                    when (action) {
                        // Back to the card list. resetCapture selects single shot, and
                        // rb_take_more is then marked selected again so the next card capture uses
                        // multi-shot counting; hiding ly_camera brings the list back into view.
                        3 -> {
                            resetCapture()
                            findViewById<RadioButton>(R.id.rb_take_more).isSelected = true
                            findViewById<LinearLayout>(R.id.ly_camera).visibility = View.GONE
                        }

                        // contentType is assigned before resetCapture and updateLayoutForMode
                        // because both read the field, not the argument. For example, a switch to
                        // 1 makes resetCapture run its card-mode branch.
                        0 -> {
                            contentType = targetType
                            resetCapture()
                            updateLayoutForMode(targetType)
                        }

                        // The action codes line up with updateTabStyle, where 1 means single and 2
                        // means multi. resetCapture first returns the UI to single, and
                        // updateTabStyle then applies the requested tab.
                        1, 2 -> {
                            resetCapture()
                            updateTabStyle(action)
                        }

                        else -> {
                            // Action 4 and any unlisted action set the isFirst flag and close the
                            // screen.
                            SpUtil.put("isFirst", true)
                            finish()
                        }
                    }
                }
            })
            // Cancel keeps the captured photos and the current mode.
            modeDialog!!.setOnCancelClickListener(object : TipDialog.OnCancelClickListener {
                override fun onCancelClick() {
                }
            })
            modeDialog!!.show()
            modeDialog!!.setMessage(
                if (action != 0) "返回将放弃已拍摄页面，确认返回吗？" else switchMessage
            )
        } else {
            // No photos to lose, so each action runs with the same effects as the confirm branch
            // above.
            when (action) {
                1, 2 -> {
                    updateTabStyle(action)
                    ToastUtil.show(if (action == 1) "启用单张拍摄" else "启用多张拍摄")
                }

                3 -> {
                    resetCapture()
                    findViewById<RadioButton>(R.id.rb_take_more).isSelected = true
                    findViewById<LinearLayout>(R.id.ly_camera).visibility = View.GONE
                }

                0 -> {
                    contentType = targetType
                    resetCapture()
                    updateLayoutForMode(targetType)
                }

                else -> {
                    SpUtil.put("isFirst", true)
                    finish()
                }
            }
        }
    }

    /**
     * Photo count taken from the intent. It becomes maxPhotoCount whenever isAgain is not 0, and
     * it is passed on to PhotoPickActivity.
     */
    var selectorNumber = 0

    /**
     * Ends a capture session. When isAgain is not 0, the path list goes straight back to the
     * caller with result 601. Otherwise a Photo is built with a type name taken from contentType,
     * a title made of that name plus the formatted time, the card type or "", and the timestamp,
     * and ScanActivity is started with request 998.
     */
    private fun finishWithResult(qrCode: String? = null) {
        // Cleared first so that no further QR result passes onResult while this screen is handing
        // off.
        isForeground = false
        if (isAgain != 0) {
            val photos = Photo(photoFileList)
            val intent = Intent()
            intent.putExtra("photos", photos)
            setResult(601, intent)
            SpUtil.put("isFirst", true)
            finish()
        } else {
            val timeMillis = System.currentTimeMillis()
            var typeName = ""
            var qrText: String? = null
            // contentType 6 and any unlisted value leave typeName as "". Only 4 copies the decoded
            // text into qrText.
            when (contentType) {
                0 -> typeName = "文档扫描"
                1 -> typeName = "电子证件"
                2 -> typeName = "文字提取"
                3 -> typeName = "红酒识别"
                4 -> {
                    typeName = "二维码扫描"
                    qrText = qrCode
                }

                5 -> typeName = "格式转换"
                7 -> typeName = "车辆合格证识别"
                8 -> typeName = "地标识别"
                9 -> typeName = "车型识别"
                10 -> typeName = "印章识别"
                11 -> typeName = "营业执照"
                12 -> typeName = "添加水印"

            }
            // For example, with contentType 4 and code "abc" the title starts with 二维码扫描 and
            // saveType is "abc". In photo modes qrText stays null, so saveType is null.
            val photos = Photo(
                photoFileList,
                typeName,
                typeName + DateUtil.formatTime(timeMillis),
                cardType ?: "",
                0,
                timeMillis,
                saveType = qrText.takeIf { !it.isNullOrEmpty() }
            )
            // resetCapture assigns a new ArrayList rather than emptying the old one, so the list
            // just given to Photo is left as it was. Returning from ScanActivity then starts with
            // no photos.
            resetCapture()
            startActivityForResult(
                Intent(this, ScanActivity::class.java)
                    .putExtra("photos", photos)
                    .putExtra("contentType", contentType)
                    .putExtra("cardType", cardType),
                998
            )
        }

    }

    /**
     * Each check below is a separate if, so one result can match several branches. For example,
     * request 799 with result 999 reruns the camera flow and then runs the content-type branch.
     * Request 799 reruns startCameraFlow whatever the result code.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, intent)
            if (requestCode == 799) {
                startCameraFlow()
            }
            // Request 700 is PhotoPickActivity; result 701 with data carries the picked photos.
            // They go the same way as a finished capture: back to the caller when isAgain is not
            // 0, otherwise to ScanActivity with request 998.
            if (requestCode == 700 && resultCode == 701 && intent != null) {
                val photos: Photo? = intent.getParcelableExtra("photos")
                if (isAgain != 0) {
                    val intent = Intent()
                    intent.putExtra("photos", photos)
                    setResult(601, intent)
                    finish()
                } else {
                    startActivityForResult(
                        Intent(this, ScanActivity::class.java)
                            .putExtra("photos", photos)
                            .putExtra("contentType", contentType)
                            .putExtra("cardType", cardType), 998
                    )
                    // The reset runs after ScanActivity is started and touches only this screen's
                    // list and views.
                    resetCapture()
                }

            }
            // On result 999, types 0, 1 and 12 open PhotoDetailActivity with the returned photos
            // and id, where the id defaults to 0; type 1 also passes cardType. The other listed
            // types just close. Type 6 and unlisted types leave the screen open, and so does a
            // null intent for 0, 1 or 12.
            if (resultCode == 999) {
                when (contentType) {
                    0 -> {
                        if (intent != null) {
                            val photos: Photo? = intent.getParcelableExtra("photos")
                            startActivity(
                                Intent(this, PhotoDetailActivity::class.java).putExtra("photos", photos).putExtra(
                                    "contentType",
                                    contentType
                                ).putExtra("id", intent.getIntExtra("id", 0))
                            )
                            finish()
                        }
                    }

                    1 -> {
                        if (intent != null) {
                            val photos: Photo? = intent.getParcelableExtra("photos")
                            startActivity(
                                Intent(this, PhotoDetailActivity::class.java).putExtra("photos", photos).putExtra(
                                    "contentType",
                                    contentType

                                ).putExtra(
                                    "cardType",
                                    cardType
                                ).putExtra("id", intent.getIntExtra("id", 0))
                            )
                            finish()
                        }
                    }

                    2, 3, 4, 5 -> {
                        finish()
                    }

                    7, 8, 9, 10, 11 -> {
                        finish()
                    }

                    12 -> {
                        if (intent != null) {
                            val photos: Photo? = intent.getParcelableExtra("photos")
                            startActivity(
                                Intent(this, PhotoDetailActivity::class.java).putExtra("photos", photos).putExtra(
                                    "contentType",
                                    contentType
                                ).putExtra("id", intent.getIntExtra("id", 0))
                            )
                            finish()
                        }
                    }
                }
            }
            // Result 599 closes this screen whatever the request code was.
            if (resultCode == 599) {
                finish()
            }


            // Request 1001 is the one passed to requestManageStorage. The picker opens only if
            // all-files access is now granted.
            if (requestCode == 1001) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        startActivityForResult(
                            Intent(this, PhotoPickActivity::class.java)
                                .putExtra("isagin", isAgain)
                                .putExtra("isSelectorqNumber", selectorNumber)
                                .putExtra("contentType", contentType), 700
                        )
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Back goes through action 4 so that captured photos need confirmation. super is not called,
     * so the screen closes only through showModeDialogIfNeeded.
     */
    override fun onBackPressed() {
        showModeDialogIfNeeded(4)
    }

    /**
     * Releases what initCameraView set up: the worker thread and the display listener. It also
     * disables the orientation listener that onStart enabled.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
        orientationListener.disable()
    }

    /**
     * Unbinding releases the camera while the screen is hidden. pausedByApp is set inside apply,
     * so it stays false if the provider has not loaded yet.
     */
    override fun onPause() {
        super.onPause()
        cameraProvider?.apply {
            pausedByApp = true
            unbindAll()
        }
    }

    /**
     * Rebinds only after an onPause unbind and only if camera permission is still granted. The
     * flag is cleared either way, so a later resume without a pause does not rebind again.
     */
    override fun onResume() {
        super.onResume()
        isForeground = true
        if (pausedByApp) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                startCamera()
            }
            pausedByApp = false
        }
    }

    override fun onStart() {
        super.onStart()
        // Enabled here and disabled only in onDestroy, so capture rotation keeps updating between
        // onStop and the next onStart.
        orientationListener.enable()
    }

    override fun onStop() {
        super.onStop()
        isForeground = false
    }

    /**
     * Capture limit. It is 20 by default; updateCardTypeUi sets 2 for two-sided card types, and it
     * is set to selectorNumber when isAgain is not 0. handleFinishCapture ends the session when
     * the count reaches it.
     */
    private var maxPhotoCount = 20

    /**
     * Null until startCamera builds it. The display and orientation listeners update its
     * targetRotation after binding.
     */
    var imageCapture: ImageCapture? = null
    private var preview: Preview? = null
    /**
     * Absolute paths of saved shots in capture order. resetCapture replaces the list, and
     * updatePhotoCount shows its size and last entry.
     */
    private var photoFileList: MutableList<String> = ArrayList()

    /**
     * One intro dialog shared by the storage flow (setType 0) and the camera flow (setType 1).
     * Each flow installs its own confirm listener before show, so confirm runs the request for the
     * flow that opened it.
     */
    private var albumDialog: PermissionIntroDialog? = null

    /**
     * Three stages. While the isHomeAlbum flag is false, the intro dialog leads to requestStorage.
     * Once it is true, the picker opens with request 700 if both storage permissions are held.
     * Otherwise the denied dialog of type 2 is shown.
     */
    private fun startPhotoFlow() {
        if (!SpUtil.getBoolean("isHomeAlbum")) {
            if (null == albumDialog) {
                albumDialog = PermissionIntroDialog(this@CameraActivity)
            }
            albumDialog!!.setOnConfirmListener(object : PermissionIntroDialog.OnConfirmListener {
                override fun onConfirm() {
                    requestStorage()
                }
            })
            albumDialog!!.show()
            albumDialog!!.setType(0)
        } else if (PermissionUtil.hasPermissions(storagePermissions, this)) {
            ActionGuard.check(this) {
                startActivityForResult(
                    Intent(this, PhotoPickActivity::class.java)
                        .putExtra("isagin", isAgain)
                        .putExtra("isSelectorqNumber", selectorNumber)
                        .putExtra("contentType", contentType), 700
                )
            }
        } else {
            showPermissionDeniedDialog(2)
        }
    }

    /**
     * Same stages as startPhotoFlow, gated on the isHomeCamera flag and the CAMERA permission,
     * ending in startCamera or the denied dialog of type 1.
     */
    private fun startCameraFlow() {
        if (!SpUtil.getBoolean("isHomeCamera")) {
            if (null == albumDialog) {
                albumDialog = PermissionIntroDialog(this@CameraActivity)
            }
            albumDialog!!.setOnConfirmListener(object : PermissionIntroDialog.OnConfirmListener {
                override fun onConfirm() {
                    requestCameraPermission()
                }
            })
            albumDialog!!.show()
            albumDialog!!.setType(1)
        } else if (PermissionUtil.hasPermissions(cameraPermissions, this)) {
            startCamera()
        } else {
            showPermissionDeniedDialog(1)
        }
    }

    /**
     * Gets the provider asynchronously and runs the listener on the main executor, so views and
     * fields are touched on the main thread. It builds preview, capture and analysis use cases
     * with one rotation and a 1080x1920 target, unbinds everything, and binds the new set to the
     * back camera. Calling it again replaces the bound set, which is how the analyzer changes
     * between QR and photo modes.
     */
    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener(
            {
                // CameraProvider
                try {
                    cameraProvider = cameraProviderFuture.get()
                } catch (e: InterruptedException) {
                    // If the provider cannot be obtained, a toast is shown and nothing is bound;
                    // imageCapture keeps whatever value it had before.
                    Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
                    return@addListener
                } catch (e: ExecutionException) {
                    Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
                    return@addListener
                }
                // The PreviewView has no display before it is attached, and ROTATION_0 is used
                // then. The orientation listener later updates the capture rotation.
                val rotation = if (findViewById<PreviewView>(R.id.camera_view).display != null) {
                    findViewById<PreviewView>(R.id.camera_view).display.rotation
                } else {
                    Surface.ROTATION_0
                }
                // cameraProvider was assigned just above; the elvis only narrows the nullable
                // field to a local value.
                val provider = cameraProvider
                    ?: throw IllegalStateException("Camera initialization failed.")
                // Preview
                preview = Preview.Builder()
                    .setTargetRotation(rotation)
                    .setTargetResolution(Size(1080, 1920))
                    .build()
                // flashMode is read here, so a flash mode picked before the camera was bound still
                // applies to the new capture use case.
                imageCapture = ImageCapture.Builder()
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                    .setFlashMode(flashMode)
                    .setTargetRotation(rotation)
                    .setTargetResolution(Size(1080, 1920))
                    .build()

                val imageAnalysis = ImageAnalysis.Builder().setTargetResolution(
                    Size(1080, 1920)

                ).apply {
                    setTargetRotation(rotation)
                }.build()

                // In QR mode isAnalyzing is set back to true, so the new analyzer can deliver one
                // accepted code to onResult. isAnalyzerOn records which analyzer is bound.
                if (contentType == 4) {
                    isAnalyzing = true
                    imageAnalysis.setAnalyzer(cameraExecutor, QrCodeAnalyzer(::onResult))
                    isAnalyzerOn = true
                } else {
                    // Outside QR mode each frame is closed at once, which keeps the analysis use
                    // case bound without doing any work on the frames.
                    imageAnalysis.setAnalyzer(cameraExecutor) { image ->
                        image.imageInfo.rotationDegrees
                        // Each frame is closed, or no further frame is delivered
                        image.close()
                    }
                    isAnalyzerOn = false
                }
                // Removes the previously bound use cases, such as the other analyzer, before
                // binding the new set.
                provider.unbindAll()
                try {
                    // A variable number of use-cases can be passed here -
                    // camera provides access to CameraControl & CameraInfo
                    provider.bindToLifecycle(
                        this,
                        CameraSelector.DEFAULT_BACK_CAMERA,
                        preview,
                        imageCapture,
                        imageAnalysis
                    )
                    // Attach the viewfinder's surface provider to preview use case
                    preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.camera_view).surfaceProvider)
                } catch (exc: Exception) {
                    // A bind failure is only logged.
                    Log.e("ComicCameraActivity", "Failed to bind use cases", exc)
                }
            }, ContextCompat.getMainExecutor(this)
        )
    }

    fun takePhoto() {
        // Before startCamera has built the capture use case (the camera provider still loading,
        // or camera access granted in the system settings while this screen was away) the press
        // starts the camera instead.
        val imageCapture = imageCapture ?: return startCamera()

        // Create metadata
        val metadata = ImageCapture.Metadata().apply {
            // Saved images are not mirrored horizontally, which matches the back camera bound in
            // startCamera.
            isReversedHorizontal = false
        }

        // Each file is named by the current millisecond with a .png extension, for example
        // 1700000000000.png.
        val photoFile = FileUtils.createFile(this, System.currentTimeMillis().toString() + ".png")

        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile)
            .setMetadata(metadata)
            .build()

        // Set up image capture listener, which is triggered after photo has been taken
        imageCapture.takePicture(
            outputOptions,
            cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                // A failed capture is only logged. photoFileList is unchanged, and the next
                // shutter press tries again.
                override fun onError(exc: ImageCaptureException) {
                    Log.e("ComicCameraActivity", "Photo capture failed: ${exc.message}")
                    exc.printStackTrace()
                }

                // CameraX calls this on cameraExecutor. runOnUiThread moves handleFinishCapture to
                // the main thread, so photoFileList and the views change only there.
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    runOnUiThread {
                        handleFinishCapture(photoFile.absolutePath)
                    }
                }
            })

    }

    /**
     * Adds the new path, then ends the session if the count has reached maxPhotoCount or single
     * shot is selected. Otherwise it switches to the multi-shot UI and, in card mode, steps
     * through a two-sided card.
     */
    private fun handleFinishCapture(imageFilePath: String) {
        photoFileList.add(imageFilePath)
        // For example, with the limit at 20 and multi selected, shots 1 to 19 take the else branch
        // and shot 20 calls finishWithResult.
        if (photoFileList.size == maxPhotoCount || this@CameraActivity.findViewById<TextView>(R.id.rb_take_single).isSelected) {
            finishWithResult()
            // After a card session finishes, the single/multi row is hidden.
            if (contentType == 1) {
                findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
            }
        } else {

            findViewById<TextView>(R.id.tv_take_more_tip).visibility = View.VISIBLE
            findViewById<TextView>(R.id.rb_take_single).visibility = View.GONE
            findViewById<RadioButton>(R.id.rb_take_more).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fy_more).visibility = View.VISIBLE
            if (contentType == 1) {
                findViewById<TextView>(R.id.album_button_one).visibility = View.GONE
                findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_number).text = "0/2"
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                // && binds tighter than ||, so this reads as "cardType is none of the three
                // two-sided names, or the count is not 2". cardType must be non-null whenever
                // contentType is 1 and a capture arrives here, or the !! throws. For 身份证 with
                // limit 2, the first shot gives count 1, so the condition holds and the marker
                // image changes; the second shot reaches the limit above.
                if (!cardType!!.contains("身份证")
                    && !cardType!!.contains("户口本(双拼)")
                    && !cardType!!.contains("卡证(双拼)")
                    || photoFileList.size != 2
                ) {
                    if (cardType!!.contains("身份证") && photoFileList.size == 1) {
                        findViewById<ImageView>(R.id.iv_market).setImageResource(2131492894)
                    } else if (cardType!!.contains("户口本(双拼)") && photoFileList.size == 1) {
                        findViewById<ImageView>(R.id.iv_market).setImageResource(2131492926)
                    } else if (cardType!!.contains("卡证(双拼)") && photoFileList.size == 1) {
                        // 卡证(双拼) shows the counter as 1/2 after its first shot; the other card
                        // types keep the counter hidden.
                        findViewById<TextView>(R.id.tv_number).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_number).text = "1/2"
                    }
                } else {
                    // Reached with a two-sided name and exactly 2 photos when the limit is not 2,
                    // for example when isAgain gave maxPhotoCount = selectorNumber = 5.
                    finishWithResult()
                }
            }

            // Refreshes the count and thumbnail for the multi-shot panel made visible above.
            this.updatePhotoCount()
        }
    }

    /**
     * tabType 1 selects single and any other value selects multi. isSelected is the state that
     * onShootClicked, handleFinishCapture and resetCapture read; the text colours and backgrounds
     * only mirror it, using the same resources resetCapture applies for single.
     */
    private fun updateTabStyle(tabType: Int) {
        if (tabType == 1) {
            this@CameraActivity.findViewById<TextView>(R.id.rb_take_single).isSelected = true
            this@CameraActivity.findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
            findViewById<TextView>(R.id.rb_take_single).setTextColor(resources.getColor(2131034159))
            findViewById<TextView>(R.id.rb_take_single).setBackgroundResource(2131165416)
            findViewById<RadioButton>(R.id.rb_take_more).setTextColor(resources.getColor(2131034199))
            findViewById<RadioButton>(R.id.rb_take_more).setBackgroundResource(2131034380)
        } else {
            this@CameraActivity.findViewById<RadioButton>(R.id.rb_take_more).isSelected = true
            this@CameraActivity.findViewById<TextView>(R.id.rb_take_single).isSelected = false
            findViewById<RadioButton>(R.id.rb_take_more).setTextColor(resources.getColor(2131034159))
            findViewById<RadioButton>(R.id.rb_take_more).setBackgroundResource(2131165416)
            findViewById<TextView>(R.id.rb_take_single).setTextColor(resources.getColor(2131034199))
            findViewById<TextView>(R.id.rb_take_single).setBackgroundResource(2131034380)
        }
    }

    /**
     * Writes the photo count, and when the list is not empty loads its last path into the
     * thumbnail with a centre crop and 25 px rounded corners. With an empty list the thumbnail
     * keeps its previous image.
     */
    private fun updatePhotoCount() {
        this@CameraActivity.findViewById<TextView>(R.id.tv_phone_number).text =
            photoFileList.size.toString()
        if (photoFileList.size > 0) {
            val requestOptions = RequestOptions()
            requestOptions.transforms(CenterCrop(), RoundedCorners(25))
            Glide.with(this@CameraActivity)
                .load(photoFileList[photoFileList.size - 1])
                .apply(requestOptions)
                .into(this@CameraActivity.findViewById<ImageView>(R.id.iv_top_phone))
        }
    }

    // The layout follows the current contentType field.
    fun updateLayoutForMode(type: Int) {
        // Each tab is selected exactly when its key equals contentType, so modes other than 0, 1
        // and 4 leave every tab unselected.
        contentTypeTabs.forEach { (tabType, id) -> findViewById<TextView>(id).isSelected = tabType == contentType }
        // After a switch away from QR codes the plain analyzer is bound again and the scanner frame
        // hidden; a card type picked before a switch away from cards no longer applies.
        if (contentType != 4) {
            // isAnalyzerOn means the QR analyzer is still bound. startCamera then rebinds with the
            // frame-dropping analyzer and clears the flag.
            if (isAnalyzerOn) startCamera()
            findViewById<ScannerPreviewView>(R.id.scanner_view).visibility = View.GONE
        }
        // In a session where isAgain is not 0, cardType from the intent is kept for any mode.
        if (contentType != 1 && isAgain == 0) cardType = null
        when (contentType) {
            // New sessions get a limit of 20 and the single/multi chooser. Otherwise the limit is
            // selectorNumber; isAgain 1 hides the chooser and forces single, while other non-zero
            // values keep the chooser.
            0 -> {
                findViewById<ImageView>(R.id.iv_cameta_light).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_cameta_gril).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fy_more).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ly_camera).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.ry_child_function).visibility = View.GONE
                findViewById<TextView>(R.id.tv_card_back).visibility = View.GONE
                findViewById<TextView>(R.id.album_button).visibility = View.VISIBLE
                findViewById<TextView>(R.id.album_button_one).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.layout_card_market).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ry_bottom_function)
                    .setBackgroundColor(resources.getColor(2131034199))
                if (isAgain == 0) {
                    maxPhotoCount = 20
                    findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.VISIBLE
                } else {
                    maxPhotoCount = selectorNumber
                    if (isAgain == 1) {
                        findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
                        findViewById<TextView>(R.id.rb_take_single).isSelected = true
                        findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
                    } else {
                        findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.VISIBLE
                    }
                }
            }

            // The card list replaces the camera row. The limit is not set here; it comes from
            // updateCardTypeUi once a card type is chosen. getCardType feeds the cardTypeOptions
            // observer, which fills functionAdapter.
            1 -> {
                findViewById<ImageView>(R.id.iv_cameta_light).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_cameta_gril).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fy_more).visibility = View.INVISIBLE
                findViewById<RecyclerView>(R.id.ry_child_function).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ly_camera).visibility = View.GONE
                findViewById<TextView>(R.id.tv_card_back).visibility = View.GONE
                findViewById<TextView>(R.id.album_button).visibility = View.VISIBLE
                findViewById<TextView>(R.id.album_button_one).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.layout_card_market).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ry_bottom_function)
                    .setBackgroundColor(resources.getColor(2131034205))
                viewModel.getCardType()
            }

            2 -> {
                findViewById<ImageView>(R.id.iv_cameta_light).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_cameta_gril).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fy_more).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ly_camera).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.ry_child_function).visibility = View.GONE
                findViewById<TextView>(R.id.tv_card_back).visibility = View.GONE
                findViewById<TextView>(R.id.album_button).visibility = View.VISIBLE
                findViewById<TextView>(R.id.album_button_one).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.layout_card_market).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ry_bottom_function)
                    .setBackgroundColor(resources.getColor(2131034199))
                // This tests isAgain != 1, unlike branch 0. For example, isAgain 2 with
                // selectorNumber 3 gets a limit of 20 here but 3 in branch 0.
                if (isAgain != 1) {
                    maxPhotoCount = 20
                    findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.VISIBLE
                } else {
                    maxPhotoCount = selectorNumber
                    findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
                    findViewById<TextView>(R.id.rb_take_single).isSelected = true
                    findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
                }
            }

            4 -> {
                // The camera is rebound only if the QR analyzer is not already on. contentType is
                // already 4, so startCamera binds the QR analyzer; without permission, the
                // permission flow runs instead.
                if (!isAnalyzerOn) {
                    if (PermissionUtil.hasPermissions(cameraPermissions, this)) {
                        startCamera()
                    } else {
                        startCameraFlow()
                    }
                }
                findViewById<ImageView>(R.id.iv_cameta_light).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_cameta_gril).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fy_more).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ly_camera).visibility = View.GONE
                findViewById<RecyclerView>(R.id.ry_child_function).visibility = View.GONE
                findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
                // The scanner frame shows and the flash, grid, camera row and chooser are hidden,
                // since no photos are taken in this mode.
                findViewById<ScannerPreviewView>(R.id.scanner_view).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_card_back).visibility = View.GONE
                findViewById<TextView>(R.id.album_button).visibility = View.VISIBLE
                findViewById<TextView>(R.id.album_button_one).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.layout_card_market).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ry_bottom_function)
                    .setBackgroundColor(resources.getColor(2131034199))
            }

            // Same layout and limit rules as branch 2.
            12 -> {
                findViewById<ImageView>(R.id.iv_cameta_light).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_cameta_gril).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fy_more).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ly_camera).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.ry_child_function).visibility = View.GONE
                findViewById<TextView>(R.id.tv_card_back).visibility = View.GONE
                findViewById<TextView>(R.id.album_button).visibility = View.VISIBLE
                findViewById<TextView>(R.id.album_button_one).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.layout_card_market).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ry_bottom_function)
                    .setBackgroundColor(resources.getColor(2131034199))
                if (isAgain != 1) {
                    maxPhotoCount = 20
                    findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.VISIBLE
                } else {
                    maxPhotoCount = selectorNumber
                    findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
                    findViewById<TextView>(R.id.rb_take_single).isSelected = true
                    findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
                }
            }

            else -> {
                findViewById<ImageView>(R.id.iv_cameta_light).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_cameta_gril).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fy_more).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ly_camera).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.ry_child_function).visibility = View.GONE
                findViewById<TextView>(R.id.tv_card_back).visibility = View.GONE
                findViewById<TextView>(R.id.album_button).visibility = View.VISIBLE
                findViewById<TextView>(R.id.album_button_one).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.layout_card_market).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ry_bottom_function)
                    .setBackgroundColor(resources.getColor(2131034199))
                if (isAgain != 1) {
                    maxPhotoCount = 20
                    findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
                } else {
                    maxPhotoCount = selectorNumber
                    findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
                    findViewById<TextView>(R.id.rb_take_single).isSelected = true
                    findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_camera
    }

    override fun initData() {

    }

    /**
     * initCameraView must run first because it reads contentType and isAgain from the intent, and
     * FuncationDataTask needs both.
     */
    override fun initContent(savedInstanceState: Bundle?) {
        // Writes the isFirst1 flag each time the screen's content is set up.
        SpUtil.put("isFirst1", true)
        val titleBar = findViewById<View>(R.id.ly_top_title)
        StatusBarUtil.bind(this, titleBar)
        initCameraView()
        FuncationDataTask(isAgain, contentType, viewModel).run()
        // The back icon takes the same confirmation path as the system back button.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { showModeDialogIfNeeded(4) }
        // Only a new document session may switch to cards or QR codes.
        findViewById<LinearLayout>(R.id.ly_content_type).visibility =
            if (contentType == 0 && isAgain == 0) View.VISIBLE else View.GONE
        // Tab clicks go through showModeDialogIfNeeded(0, tabType), so a switch made with captured
        // photos asks for confirmation first.
        contentTypeTabs.forEach { (tabType, id) ->
            findViewById<TextView>(id).setOnClickListener {
                ActionGuard.check(this) { showModeDialogIfNeeded(0, tabType) }
            }
        }
        // The grid starts unselected, and ToggleGridAction handles later clicks.
        findViewById<ImageView>(R.id.iv_cameta_gril).isSelected = false
        findViewById<ImageView>(R.id.iv_cameta_gril).setOnClickListener {
            ActionGuard.check(this, ToggleGridAction(this))
        }
        findViewById<ImageView>(R.id.iv_cameta_light).setOnClickListener {
            ActionGuard.check(this) {
                // Each click moves OFF to ON to AUTO and back to OFF; any other value resets to
                // OFF.
                flashMode = when (flashMode) {
                    ImageCapture.FLASH_MODE_OFF -> ImageCapture.FLASH_MODE_ON
                    ImageCapture.FLASH_MODE_ON -> ImageCapture.FLASH_MODE_AUTO
                    else -> ImageCapture.FLASH_MODE_OFF
                }
            }
        }
        // Both shot-mode tabs go through the confirmation path, because switching discards photos
        // already taken.
        findViewById<TextView>(R.id.rb_take_single).setOnClickListener {
            ActionGuard.check(this) { showModeDialogIfNeeded(1) }
        }
        findViewById<RadioButton>(R.id.rb_take_more).setOnClickListener {
            ActionGuard.check(this) { showModeDialogIfNeeded(2) }
        }
        ClickHelper.setOnSingleClickListener(
            findViewById<TextView>(R.id.album_button),
            object : ClickHelper.OnSingleClickListener {
                override fun onSingleClick() {
                    // On API 30 and above this button opens the picker without a storage check.
                    // album_button_one goes through requestManageStorage instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        ActionGuard.check(this@CameraActivity) {
                            startActivityForResult(
                                Intent(this@CameraActivity, PhotoPickActivity::class.java)
                                    .putExtra("isagin", isAgain)
                                    .putExtra("isSelectorqNumber", selectorNumber)
                                    .putExtra("contentType", contentType), 700
                            )
                        }
                    } else if (PermissionUtil.hasPermissions(storagePermissions, this@CameraActivity)) {
                        ActionGuard.check(this@CameraActivity) {
                            startActivityForResult(
                                Intent(this@CameraActivity, PhotoPickActivity::class.java)
                                    .putExtra("isagin", isAgain)
                                    .putExtra("isSelectorqNumber", selectorNumber)
                                    .putExtra("contentType", contentType), 700
                            )
                        }
                    } else {
                        startPhotoFlow()
                    }
                }
            })
        // On API 30 and above this button asks for all-files access with request 1001, and
        // onActivityResult opens the picker when that request returns with access granted. Below
        // API 30 it uses the same storage check as album_button.
        ClickHelper.setOnSingleClickListener(
            findViewById<TextView>(R.id.album_button_one),
            object : ClickHelper.OnSingleClickListener {
                override fun onSingleClick() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        PermissionUtil.requestManageStorage(this@CameraActivity, 1001) {
                            startActivityForResult(
                                Intent(this@CameraActivity, PhotoPickActivity::class.java)
                                    .putExtra("isagin", isAgain)
                                    .putExtra("isSelectorqNumber", selectorNumber)
                                    .putExtra("contentType", contentType), 700
                            )
                        }
                    } else if (PermissionUtil.hasPermissions(storagePermissions, this@CameraActivity)) {
                        ActionGuard.check(this@CameraActivity) {
                            startActivityForResult(
                                Intent(this@CameraActivity, PhotoPickActivity::class.java)
                                    .putExtra("isagin", isAgain)
                                    .putExtra("isSelectorqNumber", selectorNumber)
                                    .putExtra("contentType", contentType), 700
                            )
                        }
                    } else {
                        startPhotoFlow()
                    }
                }
            })
        // Ends a multi-shot session with the photos taken so far.
        ClickHelper.setOnSingleClickListener(
            findViewById<TextView>(R.id.tv_more_next),
            object : ClickHelper.OnSingleClickListener {
                override fun onSingleClick() {
                    ActionGuard.check(this@CameraActivity) { finishWithResult() }
                }
            })
        // Returns from card capture to the card list through action 3, with confirmation if photos
        // exist.
        ClickHelper.setOnSingleClickListener(
            findViewById<TextView>(R.id.tv_card_back),
            object : ClickHelper.OnSingleClickListener {
                override fun onSingleClick() {
                    showModeDialogIfNeeded(3)
                }
            })
        // Without camera permission the shutter runs the permission flow instead of capturing.
        ClickHelper.setOnSingleClickListener(
            findViewById<ImageView>(R.id.take_photo_button),
            object : ClickHelper.OnSingleClickListener {
                override fun onSingleClick() {
                    if (PermissionUtil.hasPermissions(cameraPermissions, this@CameraActivity)) {
                        onShootClicked()
                    } else {
                        startCameraFlow()
                    }
                }
            })
        // Tapping a card's function view selects that position and opens the confirm dialog for
        // its type; an entry whose type is null opens nothing.
        functionAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (view.id == R.id.tv_card_function) {
                    ActionGuard.check(this@CameraActivity) {
                        selIndex = position
                        functionAdapter.updateSelected(position)
                        functionAdapter.data[position].type?.let { showPrintDialog(it) }
                    }
                }
            }
        })
    }

    /**
     * Sets single shot as the default, reads the launch extras (each defaulting to 0), and applies
     * the initial QR layout. It also creates the worker thread and the display listener, and
     * starts the camera if permission is already granted. It must run before anything that uses
     * cameraExecutor.
     */
    private fun initCameraView() {
        this@CameraActivity.findViewById<TextView>(R.id.rb_take_single).isSelected = true
        this@CameraActivity.findViewById<RadioButton>(R.id.rb_take_more).isSelected = false

        intent?.run {
            contentType = getIntExtra("contentType", 0)
            isAgain = getIntExtra("isagin", 0)
            selectorNumber = getIntExtra("isSelectorqNumber", 0)
            if (isAgain != 0) {
                // Only sessions where isAgain is not 0 receive a card type; new sessions pick one
                // from the card list.
                cardType = intent.getStringExtra("cardType")
            }
        }
        // QR mode hides the chooser and bottom row and marks multi, so the shutter-side tab state
        // does not end a session.
        if (contentType == 4) {
            findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
            findViewById<TextView>(R.id.rb_take_single).isSelected = false
            findViewById<RadioButton>(R.id.rb_take_more).isSelected = true

            this@CameraActivity.findViewById<ScannerPreviewView>(R.id.scanner_view).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ry_bottom_function).visibility = View.GONE
        }

        cameraExecutor = Executors.newSingleThreadExecutor()
        // A null handler delivers display callbacks on the current thread's looper, here the main
        // thread.
        displayManager.registerDisplayListener(displayListener, null)
        // Goes through the FlashIconObserver delegate, so the icon starts in the OFF state.
        flashMode = ImageCapture.FLASH_MODE_OFF
        // The view has no display until it is attached, so the id is read in a posted runnable
        // after layout.
        findViewById<PreviewView>(R.id.camera_view).post { captureDisplayId() }
        // This limit can be replaced later by updateLayoutForMode or updateCardTypeUi.
        if (isAgain != 0) {
            maxPhotoCount = selectorNumber
        }
        if (contentType == 0) {
            findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.VISIBLE
        }
        // Without permission nothing is bound here; the shutter or the QR branch of
        // updateLayoutForMode starts the permission flow.
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            startCamera()
        }
    }

    /**
     * The limit is checked only in multi mode; in single mode handleFinishCapture ends the session
     * after one shot. For example, at 20 of 20 photos the press shows a toast, hides the chooser
     * and takes no picture.
     */
    private fun onShootClicked() {
        if (findViewById<RadioButton>(R.id.rb_take_more).isSelected) {
            if (photoFileList.size == maxPhotoCount) {
                findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
                ToastUtil.show("最多支持拍摄" + maxPhotoCount + "张")
                return
            }
        }
        takePhoto()
    }

    private fun onResult(code: String?) {
        // A code is accepted only when it is non-empty, the screen is in front, the mode is QR and
        // no code has been accepted since startCamera. isAnalyzing is cleared inside the guard, so
        // at most one code reaches finishWithResult.
        if (code != null && code.isNotEmpty() && isForeground && contentType == 4 && isAnalyzing) {
            ActionGuard.check(this) {
                isAnalyzing = false
                finishWithResult(code)
            }
        }
    }

    /**
     * Id of the display showing the preview. It is 0 until captureDisplayId runs, and
     * onDisplayChanged compares against it.
     */
    private var displayId: Int = 0
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit

        override fun onDisplayRemoved(displayId: Int) = Unit

        // Updates the capture rotation when this screen's display changes and the preview is
        // attached to it. Preview and analysis keep the rotation they were bound with.
        override fun onDisplayChanged(displayId: Int) {
            val view = findViewById<PreviewView>(R.id.camera_view)
            if (view != null) {
                if (displayId == this@CameraActivity.displayId && view.display != null) {
                    imageCapture?.targetRotation = view.display.rotation
                }
            }
        }
    }

    private fun captureDisplayId() {
        // The display is non-null only after the view is attached, which is why initCameraView
        // runs this from view.post.
        displayId = this@CameraActivity.findViewById<PreviewView>(R.id.camera_view).display.displayId
    }

    private val displayManager by lazy { getSystemService(DISPLAY_SERVICE) as DisplayManager }

    /**
     * Maps the device angle to a capture rotation, so saved photos follow how the phone is held.
     * For example, 90 gives ROTATION_270, 200 gives ROTATION_180, 300 gives ROTATION_90, and 10 or
     * 350 give ROTATION_0.
     */
    private val orientationListener by lazy {
        object : OrientationEventListener(this@CameraActivity) {
            override fun onOrientationChanged(orientation: Int) {
                // ORIENTATION_UNKNOWN, such as a phone lying flat, keeps the last rotation.
                if (orientation == ORIENTATION_UNKNOWN) {
                    return
                }
                val rotation = when (orientation) {
                    in 45 until 135 -> Surface.ROTATION_270
                    in 135 until 225 -> Surface.ROTATION_180
                    in 225 until 315 -> Surface.ROTATION_90
                    else -> Surface.ROTATION_0
                }
                imageCapture?.targetRotation = rotation
            }
        }
    }

    /**
     * Checked below API 30 before opening the picker, and requested by requestStorage.
     */
    private var storagePermissions: Array<String> =
        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    private var cameraPermissions = arrayOf(Manifest.permission.CAMERA)


    /**
     * requestEach emits one result per permission, one here for CAMERA. Granted starts the camera;
     * every other outcome shows the denied dialog of type 1. The subscription is not kept.
     */
    @SuppressLint("CheckResult")
    private fun requestCameraPermission() {
        PermissionRequester(this@CameraActivity).requestEach(*cameraPermissions)
            .subscribe { permission ->
                if (permission.granted) {
                    startCamera()
                } else if (permission.shouldShowRequestPermissionRationale) {
                    showPermissionDeniedDialog(1)
                } else {
                    showPermissionDeniedDialog(1)
                }
            }
    }

    /**
     * With two permissions, requestEach emits two results, so the branches below run once for each
     * permission rather than once for the pair. A granted result opens the picker with request
     * 700; any other shows the denied dialog of type 2.
     */
    @SuppressLint("CheckResult")
    private fun requestStorage() {
        PermissionRequester(this@CameraActivity).requestEach(*storagePermissions)
            .subscribe { permission ->
                if (permission.granted) {
                    ActionGuard.check(this@CameraActivity) {
                        startActivityForResult(
                            Intent(this@CameraActivity, PhotoPickActivity::class.java)
                                .putExtra("isagin", isAgain)
                                .putExtra("isSelectorqNumber", selectorNumber)
                                .putExtra("contentType", contentType), 700
                        )
                    }
                } else if (permission.shouldShowRequestPermissionRationale) {
                    showPermissionDeniedDialog(2)
                } else {
                    showPermissionDeniedDialog(2)
                }
            }
    }

    /**
     * Starts a fresh photo list and returns the shot controls to single shot. In card mode it also
     * lays out the current card type, showing the back button when showBack is true, and then
     * hides the camera row, more-panel and chooser again.
     */
    fun resetCapture(showBack: Boolean = false) {
        photoFileList = ArrayList()
        // The count and thumbnail are refreshed only when multi was selected; fy_more is hidden
        // again just below in every case.
        if (findViewById<RadioButton>(R.id.rb_take_more).isSelected) {
            findViewById<FrameLayout>(R.id.fy_more).visibility = View.INVISIBLE
            updatePhotoCount()
        }
        findViewById<TextView>(R.id.tv_take_more_tip).visibility = View.GONE
        findViewById<FrameLayout>(R.id.fy_more).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.rb_take_single).isSelected = true
        findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
        findViewById<TextView>(R.id.rb_take_single).setTextColor(resources.getColor(2131034159))
        findViewById<TextView>(R.id.rb_take_single).setBackgroundResource(2131165416)
        findViewById<RadioButton>(R.id.rb_take_more).setTextColor(resources.getColor(2131034199))
        findViewById<RadioButton>(R.id.rb_take_more).setBackgroundResource(2131034380)
        findViewById<TextView>(R.id.rb_take_single).visibility = View.VISIBLE
        findViewById<RadioButton>(R.id.rb_take_more).visibility = View.VISIBLE
        if (contentType == 1) {
            findViewById<TextView>(R.id.tv_number).text = "0/2"
            findViewById<TextView>(R.id.tv_number).visibility = View.GONE
            // showCardTypeUi makes ly_camera visible and this method hides it again, which is why
            // showPrintDialog shows ly_camera after calling resetCapture(true).
            cardType?.let { showCardTypeUi(it, showBack) }
            findViewById<FrameLayout>(R.id.fy_more).visibility = View.GONE
            findViewById<RecyclerView>(R.id.ry_child_function).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ly_camera).visibility = View.GONE
            findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
        }
    }

    /**
     * Gate for onResult. It is cleared after the first accepted code and set back to true when
     * startCamera binds the QR analyzer.
     */
    private var isAnalyzing = true
    /**
     * Setting flashMode also pushes the value to the bound ImageCapture and sets the flash icon
     * (FlashIconObserver). startCamera reads it when building the use case, so a mode picked
     * before binding still takes effect.
     */
    var flashMode by FlashIconObserver(ImageCapture.FLASH_MODE_OFF, this)

    /**
     * Obtains RecognitionViewModel through Koin.
     */
    override fun createViewModel(): RecognitionViewModel {
        return getViewModel(RecognitionViewModel::class)
    }

    override fun observeViewModel() {
        val model = viewModel
        // Each non-null function list redraws the layout for the current contentType; -1 is passed
        // as the argument.
        model.functionNames.observe(this@CameraActivity) { list ->
            if (list != null) {
                updateLayoutForMode(-1)
            }
        }
        // Attaches functionAdapter to the list and loads the options. A new session expects at
        // least one entry, with a non-null type at position 0, and opens the confirm dialog for
        // it. Otherwise the card name from the intent selects a position and lays out that card.
        model.cardTypeOptions.observe(this@CameraActivity) { result ->
            if (result != null) {
                functionAdapter.run {
                    this@CameraActivity.findViewById<RecyclerView>(R.id.ry_child_function).adapter = this
                    setNewData(result)

                    if (isAgain == 0) {
                        val bean = data[0]
                        showPrintDialog(bean.type!!)

                    } else {
                        cardType?.apply {
                            // Inside apply, this is the card name. Unknown names select position 0.
                            val position = when (this) {
                                "护照" -> 4
                                "户口本" -> 2
                                "行驶证" -> 6
                                "驾驶证" -> 5
                                "身份证" -> 1
                                "户口本(双拼)" -> 3
                                "卡证(双拼)" -> 8
                                "卡证" -> 7
                                else -> 0
                            }
                            functionAdapter.updateSelected(
                                position
                            )
                            // No back button here, since the card came from the intent.
                            showCardTypeUi(this, false)
                        }

                    }
                }

            }
        }
    }

    /**
     * Selects multi-shot and shows album_button_one, the all-files access path, in place of
     * album_button. The card list and camera row are shown, and updateCardTypeUi then sets the
     * limit and marker image.
     */
    private fun showCardTypeUi(cardType: String, showBack: Boolean) {
       findViewById<TextView>(R.id.rb_take_single).isSelected = false
       findViewById<RadioButton>(R.id.rb_take_more).isSelected = true
        findViewById<TextView>(R.id.tv_card_back).visibility = if (showBack) View.VISIBLE else View.INVISIBLE
        findViewById<TextView>(R.id.album_button).visibility = View.GONE
        findViewById<TextView>(R.id.album_button_one).visibility = View.VISIBLE
       findViewById<FrameLayout>(R.id.fy_more).visibility = View.GONE
       findViewById<RecyclerView>(R.id.ry_child_function).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ly_camera).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_take_more_tip).visibility = View.GONE
       findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
        updateCardTypeUi(cardType)
    }

    /**
     * Two-sided types (卡证(双拼), 身份证, 户口本(双拼)) get a limit of 2, and the other listed names get 20.
     * An unlisted name leaves the limit and marker unchanged. If isAgain is not 0, the limit
     * becomes selectorNumber; for example, 身份证 with selectorNumber 1 ends at 1.
     */
    private fun updateCardTypeUi(type: String) {
        when (type) {
            "卡证(双拼)" -> {
                maxPhotoCount = 2
                findViewById<TextView>(R.id.tv_number).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_market).setImageResource(2131492929)
            }

            "卡证" -> {
                maxPhotoCount = 20
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(2131492929)
            }

            "护照" -> {
                maxPhotoCount = 20
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(2131492924)
            }

            "户口本" -> {
                maxPhotoCount = 20
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(2131492929)
            }

            "行驶证" -> {
                maxPhotoCount = 20
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(2131492932)
            }

            "身份证" -> {
                maxPhotoCount = 2
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(2131492893)
            }

            "银行卡" -> {
                maxPhotoCount = 20
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(2131492881)
            }

            "驾驶证" -> {
                maxPhotoCount = 20
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(2131492932)
            }

            "户口本(双拼)" -> {
                maxPhotoCount = 2
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(2131492928)
            }
        }

        // isAgain 1 forces single shot and hides the chooser, undoing the multi selection made by
        // showCardTypeUi.
        if (isAgain == 1) {
            findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
            findViewById<TextView>(R.id.rb_take_single).isSelected = true
            findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
        }
        if (isAgain != 0) {
            maxPhotoCount = selectorNumber
        }
    }

    /**
     * Created on first use, which is the click listener in initContent. It is attached to the
     * RecyclerView when card options arrive.
     */
    val functionAdapter by lazy {
        CardFunctionAdapter(this@CameraActivity)
    }

    /**
     * Position of the card last tapped in the list.
     */
    private var selIndex = 0

    // The content type each tab switches to: 文档, 证件, 二维码.
    private val contentTypeTabs = mapOf(0 to R.id.tv_type_document, 1 to R.id.tv_type_card, 4 to R.id.tv_type_qr)

}
