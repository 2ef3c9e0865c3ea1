/*
 * Sends one picture to the image-effect service, then shows and saves what comes back. initData
 * reads the file path under "imageUri", Base64-encodes the bytes off the main thread and posts
 * them with "type" and "target_age". A code other than 200 puts the server message in the status
 * text. Otherwise the returned Base64 image is decoded to a bitmap, shown and written to the album
 * by saveToAlbum, with each stage reported in tv_status. All work runs in a MainScope that
 * onDestroy cancels.
 */
package com.allevan.jterejsjs.kxhehsd.functionaldisplay

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.allevan.jterejsjs.oieuhejj.BaseActivity
import com.base.utils.PathHelper
import com.jj.scan.farahead.R
import common.image.utils.BitmapUtils
import common.util.support.ToastHelper
import app.util.common.GuideHelper as StatusBarHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.client.ApiClient
import java.io.File

/**
 * 特效结果页(选图页的 SizeSelectActivity、PhotoPreviewActivity、PhotoEditActivity、PhotoCropActivity 都是它):
 * 把 "imageUri" 的图片连同 "type"、"target_age" 交给特效接口, 显示返回的图片并存入相册
 */
class SizeSelectActivity : BaseActivity() {

    /**
     * Main-thread scope, so view updates between withContext calls need no thread switch.
     * Cancelling it in onDestroy stops pending work.
     */
    private val scope = MainScope()

    override fun getLayoutId(): Int {
        return R.layout.activity_size_select
    }

    override fun initContent(savedInstanceState: Bundle?) {
        StatusBarHelper.bind(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        val type = intent.getIntExtra("type", 0)
        val targetAge = intent.getIntExtra("target_age", 0)
        // Without an image path, no request is made and the screen stays as laid out.
        val imageUri = intent.getStringExtra("imageUri") ?: return
        val tvStatus = findViewById<TextView>(R.id.tv_status)
        scope.launch {
            try {
                val image = withContext(Dispatchers.IO) { Base64.encodeToString(File(imageUri).readBytes(), Base64.NO_WRAP) }
                val response = ApiClient(1).service().imageEffect(type, targetAge, image)
                if (response.code != 200) {
                    tvStatus.text = response.message
                    return@launch
                }
                val bitmap = withContext(Dispatchers.IO) {
                    val bytes = Base64.decode(response.data, Base64.DEFAULT)
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                }
                findViewById<ImageView>(R.id.iv_result).setImageBitmap(bitmap)
                tvStatus.text = "正在保存…"
                val saved = withContext(Dispatchers.IO) { saveToAlbum(bitmap) }
                tvStatus.text = if (saved) "已保存到相册" else "保存失败"
                ToastHelper.show(tvStatus.text.toString())
            } catch (e: Exception) {
                tvStatus.text = "处理失败，请检查网络后重试"
            }
        }
    }

    /**
     * 存为 PNG 放在 应用名 文件夹下, 登记到 MediaStore 并通知扫描
     */
    private fun saveToAlbum(bitmap: Bitmap): Boolean {
        val dir = File(PathHelper.getDir(), resources.getString(R.string.app_name))
        dir.mkdirs()
        val file = File(dir, "${System.currentTimeMillis()}.png")
        // Only a failed saveBitmap gives false. After that the MediaStore row and the scan
        // broadcast are sent, and true is returned.
        if (!BitmapUtils.saveBitmap(bitmap, file)) return false
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DATA, file.absolutePath)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.absolutePath)))
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }
}
