/*
 * Lists gallery images from MediaStore, lets the user pick some, copies each pick into a newly
 * created file and returns the copies to the caller in a Photo extra with result code 701. Intent
 * extras set the content type, the card type and a re-pick count, and together these decide
 * maxSelect and whether picking is single or multiple. The selection listener keeps selectedCount
 * in step with each item's isChoose flag in photos. The next-step button runs the permission
 * check, then the copy with a progress dialog, then returnResult, in that order.
 */
package com.allevan.camera

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.folderpicker.FolderSelectDialog
import com.allevan.jterejsjs.oieuhejj.BaseActivity
import com.jj.scan.farahead.R
import com.nvelerwa.utetkksd.ImageItem
import com.rwkakh.uyetsks.PhotoAdapter2
import com.vsarqrqw.yetelkskhd.Photo
import java.io.File
import com.tools.utils.AdHelper
import corelib.util.common.PermissionUtil
import common.storage.tools.FileUtils
import common.utils.kit.ClickUtils
import corelib.util.common.DateUtil as DateUtils
import base.util.common.AgreementStore as SpUtils
import app.util.common.GuideHelper as StatusBarUtils
import common.util.support.ToastHelper as ToastUtils

class PhotoPickActivity : BaseActivity() {

    /**
     * Read from the "isSelectorqNumber" extra; it replaces maxSelect only when isAgain is
     * non-zero.
     */
    var selectorNumber = 0
    var progressDialog: FolderSelectDialog? = null
    /**
     * Chooses between single and multiple selection, and gives the name used in returnResult.
     */
    var contentType = 0
    var submitting = false
    private var cardType: String? = null
    /**
     * Must equal the number of items with isChoose set, because copySelectedPhotos compares its
     * copy count against it to decide when to return.
     */
    var selectedCount = 0
    var isAgain = 0
    /**
     * Indexed by adapter position, so the click listener reads isChoose from here using the
     * position the adapter reports.
     */
    var photos = mutableListOf<ImageItem>()
    private val photoAdapter by lazy {
        PhotoAdapter2(this)
    }
    var selectedPaths = mutableListOf<String>()
    var maxSelect = 20

    override fun getLayoutId(): Int {
        return R.layout.jj_scan_activity_photo_pick
    }

    override fun initData() {
    }

    override fun initContent(savedInstanceState: Bundle?) {
        SpUtils.put("isFirst", true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        intent?.let {
            contentType = it.getIntExtra("contentType",0)
            selectorNumber = it.getIntExtra("isSelectorqNumber",0)
            isAgain = it.getIntExtra("isagin", 0)
            it.getStringExtra("cardType")?.let { type ->
                cardType = type
                // Two-image types allow 2 picks and the rest allow 20; an unlisted type keeps the
                // current maxSelect, which defaults to 20.
                when(type) {
                    "行驶证" -> { maxSelect = 20 }
                    "驾驶证" -> { maxSelect = 20 }
                    "身份证" -> { maxSelect = 2 }
                    "户口本" -> { maxSelect = 20 }
                    "户口本(双拼)" -> { maxSelect = 2 }
                    "银行卡" -> { maxSelect = 20 }
                    "卡证" -> { maxSelect = 20 }
                    "卡证(双拼)" -> { maxSelect = 2 }
                    "护照" -> { maxSelect = 20 }
                }
            }
            // A re-pick overrides the card-type limit: with isagin=1 and isSelectorqNumber=1,
            // maxSelect becomes 1 for any card type.
            if (isAgain != 0) {
                maxSelect = selectorNumber
            }
        }

        StatusBarUtils.bind(
            this,
            findViewById(R.id.ly_top_title)
        )


        // Also attaches the adapter, so it must run before any selection happens.
        loadPhotos(this)

        photoAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_select) {
                when (contentType) {
                    // These types select one image at a time, so the count is pinned at 1 and the
                    // limit check is skipped.
                    3, 4, 5, 7, 8 -> {
                        photoAdapter.selectSingle(position)
                        selectedCount = 1
                    }
                    else -> {
                        // Only adding a new pick is blocked at the limit. With maxSelect 2 and two
                        // chosen, tapping a third shows the toast, while tapping a chosen one
                        // still deselects it and the count drops to 1.
                        if (selectedCount == maxSelect && photos[position].isChoose.not() && contentType != 4) {
                            ToastUtils.show("最多支持选择${maxSelect}张")
                         } else {
                            photoAdapter.toggleSelect(position)

                            // After the toggle, isChoose holds the new state, so the count moves
                            // the same way.
                            if (photos[position].isChoose) selectedCount++ else selectedCount--
                        }
                    }
                }
                findViewById<TextView>(R.id.tv_selector_number).text = "已选择图片${selectedCount}张"
            }
        }

        //下一步
        ClickUtils.setOnSingleClickListener(
            findViewById<TextView>(R.id.tv_next_step),
            object : ClickUtils.OnSingleClickListener {
                override fun onSingleClick() {
                    // Copying starts only when something is selected and submitting is false.
                    if (selectedCount > 0) {
                        if (!submitting) {
                            requestStoragePermission()
                        }
                    } else {
                        ToastUtils.show("请选择图片")
                    }
                }
            })
        val flContainer = findViewById<FrameLayout>(R.id.fl_container)

        AdHelper.loadBanner(this, flContainer)
    }

    // 更新进度
    fun updateProgress(progress: Int) {
        // Posted to the UI thread so callers on any thread can use it; the dialog gets the total
        // selectedCount along with the current count.
        runOnUiThread {
            if (progressDialog?.dialog?.isShowing == true) {
                progressDialog?.setProgress(progress, selectedCount)
            }
        }
    }

    fun loadPhotos(context: Context) {
        photos.clear()
        val imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver = context.contentResolver
        val cursor = contentResolver.query(imageUri, null, null, null, null)
        // On a null or empty cursor it returns early only below API 14; a failure to parse the
        // version is ignored.
        if (cursor == null || cursor.count <= 0) {
            try {
                if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                    cursor?.close()
                    return
                }
            } catch (e: Exception) {
            }
        }

        while (cursor!!.moveToNext()) {
            val dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            val path = cursor.getString(dataColumn)
            // The extension is the text after the last dot, and a path with no dot yields the
            // whole path. For example, "/a/b.JPG" gives "JPG", which is lowercased to "jpg" and
            // kept.
            val extension = path.substring(path.lastIndexOf(".") + 1, path.length)
            when (extension.lowercase()) {
                "jpg", "png", "jpeg", "bmp" -> {

                } else ->{
                    continue
            }
            }

            // Rows whose file is gone are dropped, so positions only refer to files that exist.
            if (File(path).exists()) {
                val imageItem = ImageItem()
                imageItem.path = path
                photos.add(imageItem)
            }
        }
        try {
            cursor.close()
        } catch (e: Exception) {
        }
        findViewById<RecyclerView>(R.id.rv_photo_album).adapter = photoAdapter
        photoAdapter.setNewData(photos)
    }

    @SuppressLint("SuspiciousIndentation")
    private fun copySelectedPhotos() {
        // Started fresh on each submit so earlier copies are not returned again.
        selectedPaths = mutableListOf<String>()
        // Created once and reused on later submits.
        if (progressDialog == null) {
            progressDialog = FolderSelectDialog(this)
        }
        progressDialog!!.show(supportFragmentManager)
        updateProgress(0)

        var progress = 0
        // The walk follows list order, so the returned paths follow gallery order rather than tap
        // order.
        for (i in photos.indices) {
            if (photos[i].isChoose) {
                // 获取原图路径
                val originalPath = photos[i].path

                // 验证路径有效性
                if (originalPath.isNullOrEmpty() || !File(originalPath).exists()) {
                    continue
                }

                // 创建目标文件并复制图片(文件名加序号, 同一毫秒内复制的几张不会重名)
                val newPath = FileUtils.createFile(this, "${System.currentTimeMillis()}_$i.jpg")
                FileUtils.copyFile(originalPath, newPath.absolutePath)
                selectedPaths.add(newPath.absolutePath)
                progress++

                // 更新进度
                updateProgress(progress)
                // Returns once the copied count equals selectedCount; if a selected path was
                // skipped above, the end of the loop returns what was copied.
                if (selectedPaths.size == selectedCount) {
                    // 保存结果并返回
                    progressDialog?.dismiss()

                    returnResult()
                }
            }
        }
        // 选中的图片有已不存在的: 用复制好的几张返回
        if (selectedPaths.size != selectedCount) {
            progressDialog?.dismiss()
            // If nothing could be copied, the dialog closes and the activity stays open without
            // setting a result.
            if (selectedPaths.isNotEmpty()) returnResult()
        }
    }

    fun returnResult() {
        // Types that are not listed, such as 11, give an empty name, so the title is just the
        // formatted time.
        val name = when (contentType) {
            0 -> "文档扫描"
            1 -> "电子证件"
            2 -> "文字提取"
            3 -> "红酒识别"
            4 -> "二维码扫描"
            5 -> "格式转换"
            6 -> "拍照翻译"
            7 -> "车辆合格证识别"
            8 -> "地标识别"
            9 -> "车型识别"
            10 -> "印章识别"
            12 -> "添加水印"
            else -> ""
        }
        val currentTimeMillis = System.currentTimeMillis()
        val title = name + DateUtils.formatTime(currentTimeMillis)
        // The card type falls back to an empty string, and the same timestamp is used for both the
        // title and the Photo.
        val photo = Photo(selectedPaths, name, title, cardType ?: "",0,currentTimeMillis)
        val intent = Intent().apply {
            putExtra("photos", photo)
        }
        // The caller has to match result code 701 to read the "photos" extra.
        setResult(701, intent)
        finish()
    }

    private fun requestStoragePermission() {
        // Copying runs only inside the permission callback.
        PermissionUtil.runWithPermission(this,block = {
            copySelectedPhotos()
        })
    }

}
