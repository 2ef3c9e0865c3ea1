/*
 * Shows an intro screen for one feature, chosen by the "displayType" int extra, and leads the user
 * through storage permission before opening ImagePickerActivity with that same type. initContent
 * reads the extra into displayType, shows either the Lottie view or the static ImageView, fills
 * the title, message and animation through a when over the type, and wires the use button. On
 * Android 11 and up the button calls requestManageStorage, and onActivityResult catches the return
 * on request code 1001; older versions use a direct check, checkStoragePermission or
 * requestStoragePermissions. Each route that reaches the picker goes through
 * openEditorAfterPermission.
 */
package com.allevan.jterejsjs.kxhehsd.functionaldisplay

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.airbnb.lottie.LottieAnimationView
import com.app.photo.ui.picker.ImagePickerActivity
import com.allevan.jterejsjs.oieuhejj.BaseActivity
import com.jj.scan.farahead.R
import common.request.permission.PermissionRequest
import common.utils.kit.ClickUtils
import corelib.util.common.PermissionUtil as PermissionUtils
import base.util.common.AgreementStore as SpUtils
import app.util.common.GuideHelper as StatusBarHelper
import com.widget.dialog.PermissionDialog as FallbackDialog
import com.widget.dialog.StoragePermissionDialog

class FunctionalDisplayActivity : BaseActivity() {
    /**
     * Feature code from the launching intent. It stays 0 when the extra is missing or the intent
     * is null; 0 matches no when branch, so no text or animation is set, and it is still passed on
     * as the picker's "type" extra.
     */
    private var displayType: Int = 0
    override fun getLayoutId(): Int {
        // layout resource id
        return R.layout.activity_functional_display
    }

    override fun initData() {
    }
    /**
     * Storage permissions used only below Android 11: checked by hasPermissions in the click
     * handler and in checkStoragePermission, and spread into PermissionRequest by
     * requestStoragePermissions.
     */
    val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1001, the one given to requestManageStorage, is handled. The SDK check
        // comes first so the && short-circuits and isExternalStorageManager is never called where
        // it does not exist. A user who returns without access gets no dialog and stays on this
        // screen.
        if (requestCode == 1001 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R&&Environment.isExternalStorageManager()) {
            openEditorAfterPermission()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<LottieAnimationView>(R.id.lottie_functional_display)?.cancelAnimation()
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume, so the animation does not run while the screen is hidden; the
        // Lottie view is only hidden for type 25, not removed, so these calls still reach it.
        findViewById<LottieAnimationView>(R.id.lottie_functional_display)?.apply { pauseAnimation() }
    }

    override fun onResume() {
        super.onResume()
        findViewById<LottieAnimationView>(R.id.lottie_functional_display)?.apply { playAnimation() }
    }

    override fun initContent(savedInstanceState: Bundle?) {
        SpUtils.put("isFirst",true)
        SpUtils.put("isFirst1",true)
        StatusBarHelper.bind( this, findViewById<RelativeLayout>(R.id.rl_top))

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        intent?.let {intent ->
            displayType  = intent.getIntExtra("displayType", 0)
            // Type 25 is the only code shown with the static ImageView; every other value,
            // including 0 and unknown codes, shows the Lottie view even if the when below gives it
            // no animation.
            if (displayType == 25) {
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_functional_display).visibility = View.VISIBLE
            } else {
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_functional_display).visibility = View.GONE
            }
        }

        // Each case sets the title and message. All but 25 point the Lottie view at a folder under
        // assets, set imageAssetsFolder so the JSON's image layers are looked up there, load the
        // JSON and start playback. For example, type 4 loads display_nlbh/data.json with images
        // from display_nlbh/images.
        when (displayType) {
            //漫画脸
            1 -> {
                findViewById<android.widget.TextView>(R.id.tv_title).setText("漫画脸")
                findViewById<android.widget.TextView>(R.id.functional_display_message).setText("一键生成专属你的漫画神颜")
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_mhl/images"
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_mhl/data.json")
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
            }

            //人像年龄变换
            4 -> {
                findViewById<android.widget.TextView>(R.id.tv_title).setText("人像年龄变换")
                findViewById<android.widget.TextView>(R.id.functional_display_message).setText("时光穿梭机，搭乘AI算法遇见不同时期的你")
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_nlbh/images"
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_nlbh/data.json")
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
            }

            //人像抠图
            6 -> {
                findViewById<android.widget.TextView>(R.id.tv_title).setText("人像抠图")
                findViewById<android.widget.TextView>(R.id.functional_display_message).setText("智能抠图，发丝级细节处理")
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_rxkt/images"
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_rxkt/data.json")
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
            }

            //图片评分
            25 -> {
                // No animation is loaded for this type; the visibility branch above already
                // swapped in the ImageView.
                findViewById<android.widget.TextView>(R.id.tv_title).setText("图片评分")
                findViewById<android.widget.TextView>(R.id.functional_display_message).setText("AI智能打分，精确解析图片质量")

            }

            //图片流动
            10 -> {
                findViewById<android.widget.TextView>(R.id.tv_title).setText("图片流动")
                findViewById<android.widget.TextView>(R.id.functional_display_message).setText("让图片动起来，焕发自然活力")
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_tpld/images"
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_tpld/data.json")
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
            }

            //图片拉伸修复
            11 -> {
                findViewById<android.widget.TextView>(R.id.tv_title).setText("图片拉伸修复")
                findViewById<android.widget.TextView>(R.id.functional_display_message).setText("自动识别图像，修复过度拉伸")
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_lsxf/images"
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_lsxf/data.json")
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
            }

            //人像特效
            22 -> {
                findViewById<android.widget.TextView>(R.id.tv_title).setText("人像特效")
                findViewById<android.widget.TextView>(R.id.functional_display_message).setText("多种风格特效，自拍更吸睛")
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_rxtx/images"
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_rxtx/data.json")
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
            }

            //风格转换
            23 -> {
                findViewById<android.widget.TextView>(R.id.tv_title).setText("风格转换")
                findViewById<android.widget.TextView>(R.id.functional_display_message).setText("转换图片风格，打造艺术效果")
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_fgzh/images"
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_fgzh/data.json")
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
            }

            else -> {}
        }

        val tv_functional_display_immediate_use = findViewById<android.widget.TextView>(R.id.tv_functional_display_immediate_use)
        ClickUtils.setOnSingleClickListener(tv_functional_display_immediate_use, object : ClickUtils.OnSingleClickListener {
            override fun onSingleClick() {
                // From Android 11 the app asks for all-files access instead of the two legacy
                // permissions. Request code 1001 is the same value onActivityResult checks, and
                // the lambda also ends in openEditorAfterPermission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    PermissionUtils.requestManageStorage(this@FunctionalDisplayActivity, 1001) {
                        openEditorAfterPermission()
                    }
                } else {
                    // Below Android 11, every dialog is skipped when both permissions are already
                    // held.
                    if (PermissionUtils.hasPermissions(permissions, this@FunctionalDisplayActivity)) {
                        openEditorAfterPermission()
                    } else {
                        checkStoragePermission()
                    }

                }
            }
        })
    }

    @SuppressLint("CheckResult")
    private fun requestStoragePermissions() {
        // Spreads the array into the vararg request. The subscription is not kept, which is what
        // the CheckResult suppression covers. A grant opens the editor; a permanent denial and any
        // other denial both show the settings dialog.
        PermissionRequest(this).request(*permissions)
            .subscribe { result ->
                if (result.granted) {
                    openEditorAfterPermission()
                } else if (result.permanentlyDenied) {
                    showFallbackDialog()
                } else {
                    showFallbackDialog()
                }
            }
    }

    private fun startEditorActivity() {
        val intent = Intent(this, ImagePickerActivity::class.java)
        // The feature code goes on as "type", so the picker gets the same value this screen was
        // opened with; isCameraToGallery is always false from here.
        intent.putExtra("type", displayType)
        intent.putExtra("isCameraToGallery", false)
        startActivity(intent)
    }

    /**
     * Created once and reused on later taps, so each call to checkStoragePermission replaces the
     * confirm listener on the same dialog instead of building a new one.
     */
    private var storagePermissionDialog: StoragePermissionDialog? = null

    /**
     * Unlike storagePermissionDialog, this is rebuilt on every showFallbackDialog call, so the
     * field only holds the latest instance.
     */
    private var fallbackDialog: FallbackDialog? = null

    @SuppressLint("CheckResult")
    private fun checkStoragePermission() {
        // While getBoolean returns false for "isHuoshanAblme", the user first sees
        // StoragePermissionDialog, and the system request starts only when it is confirmed. Once
        // the flag is true, that dialog is skipped and missing permissions go straight to the
        // settings dialog without asking the system again.
        if (!SpUtils.getBoolean("isHuoshanAblme")) {
            if (storagePermissionDialog==null) {
                storagePermissionDialog = StoragePermissionDialog(this)
            }
            storagePermissionDialog!!.setOnConfirmListener(object : StoragePermissionDialog.OnConfirmListener {
                override fun onConfirm() {
                    requestStoragePermissions()
                }
            })
            val dialog =  storagePermissionDialog!!
            dialog.show()
            storagePermissionDialog!!.setType(0)
        } else {
            if (PermissionUtils.hasPermissions(permissions,this)) {
                openEditorAfterPermission()
            } else {
                showFallbackDialog()
            }
        }
    }

    private fun showFallbackDialog() {
        // Reached from both denial results and from checkStoragePermission when the flag is set
        // and permissions are missing. Confirming calls openAppSettings for this activity.
        fallbackDialog = FallbackDialog(this,2)
        val dialog = fallbackDialog!!
        fallbackDialog!!.setOnConfirmListener(object : FallbackDialog.OnConfirmListener {
            override fun onConfirm() {
                PermissionUtils.openAppSettings(this@FunctionalDisplayActivity)
            }
        })
        dialog.show()
    }

    private fun openEditorAfterPermission(){
        // Every route that ends in the picker passes through here, so a gate added in
        // runWithPermission applies to all of them; startEditorActivity is called nowhere else in
        // this class.
        PermissionUtils.runWithPermission(this) {
            startEditorActivity()
        }
    }
}
