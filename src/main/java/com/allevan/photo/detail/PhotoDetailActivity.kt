/*
 * Shows the image list of one stored photo record and lets the user add, replace, share, delete,
 * rename and save its images, writing every change back through RecognitionViewModel. The intent
 * supplies a Photo under "photos" and a record id under "id". observeViewModel loads that record
 * and, based on mode (taken from Photo.level), finds the nested entry whose fileId equals
 * photo.time, storing its position in parentIndex and childIndex. updateImageList and
 * updateItemName later write into that same entry and re-serialize each enclosing list, so the
 * lookup must finish before either runs. Saving to local storage first goes through
 * requestStoragePermission, and picker screens return their results through onActivityResult.
 */
package com.allevan.photo.detail

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.common.GuideHelper
import common.utils.kit.ClickUtils
import com.base.utils.PathHelper
import corelib.util.common.PermissionUtil as PermissionUtils
import base.util.common.AgreementStore as SpUtils
import common.util.support.ToastHelper as ToastUtils
import app.database.bean.PhotoDaoBean as FileDaoBean
import com.velvatra.folderpicker.FileActionDialog
import com.velvatra.folderpicker.FolderSelectDialog
import com.vsarqrqw.yetelkskhd.Photo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.nvelerwa.utetkksd.ImageItem
import com.jj.scan.farahead.R
import com.pdf.core.util.PdfHelper
import com.tools.utils.AdHelper
import common.storage.tools.FileUtils
import com.photo.adapter.ChildPhotoAdapter
import com.photo.adapter.PhotoAdapter
import com.app.ui.RecognitionViewModel
import com.allevan.jterejsjs.oieuhejj.BaseActivity2
import com.tbruyelle.rxpermissions2.RxPermissions
import com.widget.dialog.PermissionDialog
import com.widget.dialog.StoragePermissionDialog
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File

/**
 * Screen state is held in fields shared by the query observer, the update methods and
 * onActivityResult, so the order in which these run decides which nested entry gets changed.
 */
class PhotoDetailActivity : BaseActivity2<RecognitionViewModel>() {
    /**
     * Position in childDatas of the entry matched in observeViewModel. It stays 0 if nothing
     * matches, so updates in modes 1 and 2 then write to the first entry.
     */
    private var parentIndex = 0
    var selectedType = 0
    /**
     * Position inside childTwoDatas of the matched entry, set only in mode 2.
     */
    private var childIndex = 0
    var selectedCount = 0
    /**
     * Record id read from the "id" extra, default 0, and passed to queryFile.
     */
    private var photoId = 0
    var photo: Photo? = null
    private var mode: Int = 0//0标识主文件夹,1标识子文件夹,2标识二级文件夹
    /**
     * Save type kept while manage-storage access is requested. 0 means nothing is waiting, which
     * onActivityResult checks before resuming.
     */
    private var pendingSaveType: Int = 0
    private var permissionDialog: PermissionDialog? = null
    var selectedTypeName: String? = null
    /**
     * Created once and reused. Dismissed when the query result arrives or when an image update
     * completes.
     */
    private var loadingDialog: FolderSelectDialog? = null
    var optionsPopup: FileActionDialog? = null
    /**
     * Top-level record returned by the query. Every update writes this whole record, even when
     * only a nested entry changed.
     */
    private var selectedItem: FileDaoBean = FileDaoBean()
    /**
     * Decoded from selectedItem.childrenJson in modes 1 and 2.
     */
    private var childDatas: MutableList<FileDaoBean> = mutableListOf()
    /**
     * Decoded from a childDatas entry's childrenJson in mode 2. After a match it holds the list
     * inside childDatas[parentIndex].
     */
    private var childTwoDatas: MutableList<FileDaoBean> = mutableListOf()
    var imageItems: MutableList<ImageItem> = mutableListOf()
    val childAdapter by lazy { ChildPhotoAdapter(this) }
    val photoAdapter by lazy { PhotoAdapter(this) }
    /**
     * Checked and requested only on the pre-API-30 save path.
     */
    val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )


    override fun getLayoutId() = R.layout.ac_photodetail

    override fun createViewModel(): RecognitionViewModel = getViewModel<RecognitionViewModel>()

    override fun initContent(savedInstanceState: Bundle?) {
        SpUtils.put("isFirst", true)
        SpUtils.put("isFirst2", true)
        val llTitleBar = findViewById<RelativeLayout>(R.id.rl_top)
        GuideHelper.bind(this, llTitleBar)
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.drawable.ic_rtn)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_right).text = "批量"
        findViewById<RecyclerView>(R.id.ry_photo).adapter = photoAdapter
        // With a null or empty paths list the adapter gets no data, but the title and mode are
        // still set from the Photo.
        intent?.let {
            photo = it.getParcelableExtra<Photo>("photos")
            photoId = it.getIntExtra("id", 0)
            photo?.let {
                mode = it.level
                findViewById<TextView>(R.id.tv_title).text = it.title
                if (it.paths != null && it.paths!!.size > 0) {
                    photoAdapter.setNewData(it.paths)
                }
            }
        }


        /**
         * 批量编辑操作
         */
        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            // Each button hands an action object holding this activity to
            // PermissionUtils.runWithPermission, which decides when the action runs.
            PermissionUtils.runWithPermission(this, ToggleBatchModeAction(this))
        }


        /**
         * 批量取消
         */
        findViewById<TextView>(R.id.tv_left).setOnClickListener {
            // Cancelling batch mode just restores the normal title bar and views.
            setupTitleBar()
        }

        /**
         * 批量删除
         */
        ClickUtils.setOnSingleClickListener(findViewById<TextView>(R.id.tv_delete), object : ClickUtils.OnSingleClickListener {
            override fun onSingleClick() {
                val activity = this@PhotoDetailActivity
                PermissionUtils.runWithPermission(activity, DeleteAction(activity))
            }
        })
        /**
         * 编辑
         */
        ClickUtils.setOnSingleClickListener(findViewById<TextView>(R.id.tv_edit), object : ClickUtils.OnSingleClickListener {
            override fun onSingleClick() {
                val activity = this@PhotoDetailActivity
                PermissionUtils.runWithPermission(activity, EditAction(activity))
            }
        })
        /**
         * 添加
         */
        ClickUtils.setOnSingleClickListener(findViewById<TextView>(R.id.tv_add), object : ClickUtils.OnSingleClickListener {
            override fun onSingleClick() {
                val activity = this@PhotoDetailActivity
                PermissionUtils.runWithPermission(activity, OpenPickerAction(activity))
            }
        })
        /**
         * 分享
         */
        ClickUtils.setOnSingleClickListener(findViewById<TextView>(R.id.tv_share), object : ClickUtils.OnSingleClickListener {
            override fun onSingleClick() {
                val activity = this@PhotoDetailActivity
                PermissionUtils.runWithPermission(activity, ShowUploadDialogAction(activity))
            }
        })


        // The banner is loaded into the bottom container after all other views are wired.
        var llBottom = findViewById<FrameLayout>(R.id.fl_container_complte)
        AdHelper.loadBanner(this, llBottom)
    }

    override fun initData() {
    }

    /**
     * Opens the loading dialog, starts the query by photoId, then handles the result. Both the
     * found and the deleted branch dismiss the dialog.
     */
    override fun observeViewModel() {
        val model = viewModel
        showLoadingDialog()
        viewModel.queryFile(photoId)
        model.queriedFile.observe(this) { data ->
            if (data != null) {
                selectedItem = data
                when (mode) {
                    // At the top level the record itself carries the type, so no JSON is decoded.
                    0 -> {
                        selectedType = data.type
                        selectedTypeName = selectedItem.cardType
                    }

                    1 -> {
                        val listType = object : TypeToken<List<FileDaoBean>>() {}.type
                        val gson = Gson()
                        val raw = selectedItem.childrenJson
                        // A null or empty childrenJson gives an empty list, so the search below is
                        // skipped and the indices keep their old values.
                        childDatas = if (!raw.isNullOrEmpty()) {
                            gson.fromJson(raw, listType)
                        } else {
                            mutableListOf()
                        }
                        if (childDatas.size > 0) {
                            for (indexs in 0 until childDatas.size) {
                                // The first entry whose fileId equals photo.time wins. Example:
                                // with entries whose fileIds are 5, 9 and 9 and photo.time 9,
                                // parentIndex becomes 1.
                                if (childDatas[indexs].fileId == photo!!.time) {
                                    parentIndex = indexs
                                    selectedType = childDatas[indexs].type
                                    selectedTypeName = childDatas[indexs].cardType
                                    break
                                }
                            }
                        }
                    }

                    2 -> {
                        val gson = Gson()
                        val listType = object : TypeToken<List<FileDaoBean>>() {}.type
                        val raw = selectedItem.childrenJson
                        childDatas = if (!raw.isNullOrEmpty()) {
                            gson.fromJson(raw, listType)
                        } else {
                            mutableListOf()
                        }
                        if (childDatas.size > 0) {
                            // The outer label lets a match in the inner list stop both loops, so
                            // parentIndex and childIndex always refer to the same match.
                            outer@ for (whileIndex in 0 until childDatas.size) {
                                val childJson = childDatas[whileIndex].childrenJson
                                if (!childJson.isNullOrEmpty()) {
                                    childTwoDatas = gson.fromJson(childJson, listType)
                                }
                                if (childTwoDatas.size > 0) {
                                    for (indexs in 0 until childTwoDatas.size) {
                                        if (childTwoDatas[indexs].fileId == photo!!.time) {
                                            parentIndex = whileIndex
                                            childIndex = indexs
                                            selectedType = childTwoDatas[indexs].type
                                            selectedTypeName = childTwoDatas[indexs].cardType
                                            break@outer
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Decided after the type is known, because canAddMore depends on selectedType and
                // selectedTypeName.
                if (canAddMore()) {
                    findViewById<TextView>(R.id.tv_add).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_add).visibility = View.GONE
                }
                loadingDialog?.dismiss()
            } else {
                loadingDialog?.dismiss()
                ToastUtils.show("当前文件已被删除")
                finish()
            }
        }
    }


    /**
     * Returns the title bar to its normal state. It hides the cancel text, the delete button and
     * the selection list, shows the back button, bottom bar and photo area, and puts photo.title
     * back as the title.
     */
    fun setupTitleBar() {
        findViewById<TextView>(R.id.tv_left).text = ""
        findViewById<TextView>(R.id.tv_left).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_back).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_title).text = photo!!.title
        findViewById<TextView>(R.id.tv_right).text = "批量"
        findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_delete).visibility = View.GONE
        findViewById<RecyclerView>(R.id.ry_photo_choose).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rly_photo).visibility = View.VISIBLE
    }


    /**
     * 显示权限弹出框
     */
    private fun showPermissionDialog() {
        // The dialog is built once. The confirm listener is set again on each call, and it opens
        // this app's system settings page.
        if (permissionDialog == null) {
            permissionDialog = PermissionDialog(this, 2)
        }
        permissionDialog!!.setOnConfirmListener(object : PermissionDialog.OnConfirmListener {
            override fun onConfirm() {
                permissionDialog!!.dismiss()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", packageName, null)
                startActivityForResult(intent, 799)
            }
        })
        permissionDialog!!.show()
    }

    /***
     * 判断是否可以继续添加
     */
    private fun canAddMore(): Boolean {
        when (selectedType) {
            0 -> {
                if (photo!!.paths!!.size < 20) {
                    return true
                }
            }

            1 -> {
                when (selectedTypeName) {
                    "卡证", "护照", "户口本", "银行卡", "驾驶证" -> {
                        if (photo!!.paths!!.size < 20) {
                            return true
                        }
                    }
                }
            }
        }

        return false
    }


    /**
     * 保存
     */
    private fun saveFile(type: Int) {
        // Type 1 writes every path into one PDF named after the current time. The success toast
        // appears only on the last pass and only if the file exists by then.
        if (type == 1) {
            var path: String =
                PathHelper.getDir().path + "/" + resources.getString(R.string.app_name)

            var pdfPath: String = path + "/" + System.currentTimeMillis() + ".pdf"
            val file = File(pdfPath)
            for (i in 0 until photo!!.paths!!.size) {
                PdfHelper.create(photo!!.paths!![i], file.absolutePath)
                if (i == photo!!.paths!!.size - 1 && file.exists()) {
                    ToastUtils.show("保存本地成功")
                }
            }
        } else if (type == 2) {
            // Type 2 copies each image separately. The index suffix keeps names distinct when two
            // copies fall in the same millisecond.
            val path: String =
                PathHelper.getDir().path + "/" + resources.getString(R.string.app_name)
            for (i in 0 until photo!!.paths!!.size) {
                // On API 29 and up, no file path is used at all. The inserted MediaStore row gives
                // the output stream, and the loop skips the copy-and-scan steps below.
                if (Build.VERSION.SDK_INT >= 29) {
                    // Android 10 起媒体库不接受 _data: 由媒体库在 Pictures/应用名 下建文件, 再写入图片
                    val values = ContentValues()
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, "${System.currentTimeMillis()}_$i.png")
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + resources.getString(R.string.app_name))
                    val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
                    contentResolver.openOutputStream(uri)!!.use { out -> File(photo!!.paths[i]).inputStream().use { it.copyTo(out) } }
                    continue
                }
                // Below API 29 the folder is created on demand. The image is copied into it,
                // registered by absolute path and then announced with a scan broadcast.
                if (!File(path).exists()) {
                    File(path).mkdirs()
                }
                val file = File(path, "${System.currentTimeMillis()}_$i.png")
                FileUtils.copyFile(photo!!.paths!![i], file.absolutePath)
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, file.absolutePath)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(
                            "file://" + file.absolutePath
                        )
                    )
                )
            }
            // Shown after the whole loop, once per save. Types other than 1 and 2 do nothing and
            // show no toast.
            ToastUtils.show("保存成功")

        }
    }


    /**
     * 请求存储权限后保存
     */
    @SuppressLint("CheckResult")
    fun requestStoragePermission(type: Int) {
        // On API 30 and above, the save waits for manage-storage access under request code 1001.
        // pendingSaveType keeps the save type so onActivityResult can resume it.
        if (Build.VERSION.SDK_INT >= 30) {
            pendingSaveType = type
            PermissionUtils.requestManageStorage(this, 1001) {
                saveFile(type)
            }
        } else {
            // Both read and write permissions must already be granted to save at once. Otherwise
            // the explanation dialog runs first.
            if (PermissionUtils.hasPermissions(permissions, this)) {
                saveFile(type)
            } else {
                showStorageDialog(type)
            }
        }
    }


    /**
     * 弹框确认后申请读写权限，授权后保存
     */
    @SuppressLint("CheckResult")
    private fun showStorageDialog(type: Int) {
        // The actual request happens only after the user confirms this dialog.
        val dialog = StoragePermissionDialog(this)
        dialog.setOnConfirmListener(object : StoragePermissionDialog.OnConfirmListener {
            override fun onConfirm() {
                val activity = this@PhotoDetailActivity
                // requestEach emits one result per requested permission. A denied result leads to
                // the settings dialog, whether or not a rationale should be shown.
                RxPermissions(activity)
                    .requestEach(*activity.permissions)
                    .subscribe { permission ->
                        if (permission.granted) {
                            saveFile(type)
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            showPermissionDialog()
                        } else {
                            showPermissionDialog()
                        }
                    }
            }
        })
        dialog.show()
        // The type is set after show, on the already displayed dialog.
        dialog.setType(0)
    }

    /**
     * Reuses a single dialog instance across the query and later saves.
     */
    fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = FolderSelectDialog(this, 1)
        }
        loadingDialog!!.show(supportFragmentManager)
    }

    /**
     * The new path list is written as JSON at the level given by mode, then each enclosing list is
     * re-serialized so the top-level record carries the change. In mode 2 this goes from
     * childTwoDatas[childIndex].pathsJson to childDatas[parentIndex].childrenJson to
     * selectedItem.childrenJson. If an index is out of range, nothing is saved.
     */
    fun updateImageList(imagePaths: MutableList<String>) {
        when (mode) {
            0 -> {

                // At the top level, the path JSON goes straight onto the record.
                val imagePathsJson = Gson().toJson(imagePaths)
                selectedItem.pathsJson = imagePathsJson
                saveImages(selectedItem)
            }

            1 -> {
                // Guards against a parentIndex left beyond a list that was decoded as empty.
                if (childDatas.size > parentIndex) {
                    val imagePathsJson = Gson().toJson(imagePaths)
                    childDatas[parentIndex].pathsJson = imagePathsJson
                    val gson = Gson().toJson(childDatas)
                    selectedItem.childrenJson = gson
                    saveImages(selectedItem)
                }
            }

            2 -> {
                // Both indices must be valid, or nothing is written or saved.
                if (childTwoDatas.size > childIndex && childDatas.size > parentIndex) {
                    val imagePathsJson = Gson().toJson(imagePaths)
                    childTwoDatas[childIndex].pathsJson = imagePathsJson
                    val gson = Gson().toJson(childTwoDatas)
                    childDatas[parentIndex].childrenJson = gson
                    val gson2 = Gson().toJson(childDatas)
                    selectedItem.childrenJson = gson2
                    saveImages(selectedItem)
                }
            }

        }

    }

    /**
     * Sends the record with the key "complate_update_images" and reacts only when currentFileKey
     * reports that key. Each call registers another observer tied to this activity's lifecycle.
     */
    private fun saveImages(bean: FileDaoBean) {
        viewModel.updateFile(bean, "complate_update_images")
        viewModel.currentFileKey.observe(this) { str ->
            if (str == "complate_update_images") {
                // Sets the shared "isrefresh" flag, closes the loading dialog and refreshes the
                // child list.
                SpUtils.put("isrefresh", true)
                loadingDialog?.dismiss()
                childAdapter.notifyDataSetChanged()
            }
        }
    }


    /**
     * 更新名称
     */
    fun updateItemName(name: String) {
        when (mode) {
            0 -> {
                // At the top level the name is set on the record directly, with no JSON
                // re-serialization.
                selectedItem.name = name
                viewModel.updateFile(selectedItem, "complate_update_name")
                viewModel.currentFileKey.observe(this) { str ->
                    if (str == "complate_update_name") {
                        SpUtils.put("isrefresh", true)
                        photo!!.rename(name)
                        findViewById<TextView>(R.id.tv_title).text=name
                    }
                }
            }

            1 -> {
                // If parentIndex is out of range, no update is sent and the title stays unchanged.
                if (childDatas.size > parentIndex) {
                    childDatas[parentIndex].name = name
                    val gson = Gson().toJson(childDatas)
                    selectedItem.childrenJson = gson
                    viewModel.updateFile(selectedItem, "complate_update_name")
                    viewModel.currentFileKey.observe(this) { str ->
                        if (str == "complate_update_name") {
                            SpUtils.put("isrefresh", true)
                            photo!!.rename(name)
                            findViewById<TextView>(R.id.tv_title).text=name
                        }
                    }
                }
            }

            2 -> {
                // The name is written into the inner entry and then serialized outward twice, so
                // the top-level record carries it.
                if (childTwoDatas.size > childIndex && childDatas.size > parentIndex) {
                    childTwoDatas[childIndex].name = name
                    val gson = Gson().toJson(childTwoDatas)
                    childDatas[parentIndex].childrenJson = gson
                    val gson2 = Gson().toJson(childDatas)
                    selectedItem.childrenJson = gson2
                    viewModel.updateFile(selectedItem, "complate_update_name")
                    viewModel.currentFileKey.observe(this) { str ->
                        if (str == "complate_update_name") {
                            SpUtils.put("isrefresh", true)
                            photo!!.rename(name)
                            findViewById<TextView>(R.id.tv_title).text=name
                        }
                    }
                }
            }

        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // All handling runs inside this try. Any exception, such as a missing "photos" extra or
        // null paths, is caught and ignored, and the list is left as it stood.
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // The result for 600/601 appends the returned paths to the current list and saves the
            // combined list.
            if (requestCode == 600 && resultCode == 601) {
                data?.let {
                    val comingPhoto: Photo? = it.getParcelableExtra("photos")
                    photo!!.paths!!.addAll(comingPhoto?.paths!!)
                    photoAdapter.notifyDataSetChanged()
                    photo?.let { p ->
                        showLoadingDialog()
                        val allImagePaths = mutableListOf<String>()
                        for (i in 0 until p.paths!!.size) {
                            allImagePaths.add(p.paths!![i])
                        }
                        updateImageList(allImagePaths)
                        // Hides the add button once the combined list reaches exactly 20 paths.
                        if (allImagePaths.size == 20) {
                            findViewById<TextView>(R.id.tv_add).visibility = View.GONE
                        }
                    }
                }
            }
            // The result for 1008/1009 replaces the whole list with the returned paths before
            // saving.
            if (requestCode == 1008 && resultCode == 1009) {
                data?.let {
                    val comingPhoto: Photo? = it.getParcelableExtra("photos")
                    photo!!.paths = ArrayList()
                    photo!!.paths!!.addAll(comingPhoto?.paths!!)
                    photoAdapter.setNewData(photo!!.paths)
                    photo?.let { p ->
                        showLoadingDialog()
                        val allImagePaths = mutableListOf<String>()
                        for (i in 0 until p.paths!!.size) {
                            allImagePaths.add(p.paths!![i])
                        }
                        updateImageList(allImagePaths)
                    }
                }
            } else if (requestCode == 1001
                && Build.VERSION.SDK_INT > 30
                && Environment.isExternalStorageManager()
                && pendingSaveType != 0
            ) {
                saveFile(pendingSaveType)
            }
        } catch (e: Exception) {

        }
    }


    /**
     * Adds nothing beyond the base class teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
    }

}
