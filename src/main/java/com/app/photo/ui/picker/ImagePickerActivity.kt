/*
 * Shows a four-column grid of on-device images read from MediaStore, lets the user pick one, and
 * passes its path to a next screen chosen by the "type" extra. queryImages rebuilds the shared
 * items list that ImageGridAdapter renders: an ImageItem(4) at index 0, then the image paths. Taps
 * on image cells keep at most one entry in checkedPositions and selectedPaths. The camera branch
 * checks the CAMERA permission and launches CameraActivity for a result. On return, the new file
 * is registered with the media store, position 1 is marked selected, and the grid is re-queried
 * after a delay; the confirm button then hands selectedPaths to openNextPage.
 */
package com.app.photo.ui.picker

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.allevan.jterejsjs.kxhehsd.functionaldisplay.SizeSelectActivity as PhotoCropActivity
import com.allevan.jterejsjs.kxhehsd.functionaldisplay.SizeSelectActivity as PhotoEditActivity
import com.allevan.jterejsjs.kxhehsd.functionaldisplay.SizeSelectActivity as PhotoPreviewActivity
import com.allevan.jterejsjs.kxhehsd.functionaldisplay.SizeSelectActivity
import com.allevan.jterejsjs.oieuhejj.BaseActivity
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.common.lib.view.dialog.AgeDialog
import corelib.guard.core.ActionGuard
import com.jj.scan.farahead.R
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tools.utils.AdHelper
import common.utils.kit.ClickUtils
import corelib.util.common.PermissionUtil as PermissionUtils
import base.util.common.AgreementStore as SpUtils
import common.util.support.ToastHelper
import com.widget.dialog.PermissionDialog

import org.greenrobot.eventbus.EventBus

import java.io.File

class ImagePickerActivity : BaseActivity() {

    private var imageAdapter: ImageGridAdapter? = null
    /**
     * Sent with the CameraActivity launch and compared in onActivityResult, so only results from
     * that launch are handled.
     */
    private val requestCode = 0x01
    /**
     * Set from the "isCameraToGallery" extra; when true, the camera tap and most openNextPage
     * branches post "111" on the default EventBus.
     */
    private var shouldPostEvent = false

    /**
     * Read from the "type" extra, defaulting to 1. It is passed to the adapter, picks the branch
     * in openNextPage, and value 7 sends a camera result to secondSelectedPaths instead of
     * selectedPaths.
     */
    private var pickType = 1

    private var ageDialog: AgeDialog? = null

    private val items = mutableListOf<ImageItem>()

    /**
     * Keyed by adapter position, with every stored value true. The tap handler clears it before
     * adding, so it holds at most one key. The same holds after a camera result, which sets only
     * key 1.
     */
    private var checkedPositions = mutableMapOf<Int, Boolean>()

    private var permissionDialog: PermissionDialog?=null
    /**
     * Paths passed on by openNextPage, which reads only index 0. Tap and camera handling clear it
     * before adding, so it has zero or one entry.
     */
    private val selectedPaths = mutableListOf<String>()
    /**
     * Filled only by a camera result when pickType is 7, and cleared on every camera result.
     */
    private val secondSelectedPaths = mutableListOf<String>()
    private val permissions = arrayOf(Manifest.permission.CAMERA)

    override fun getLayoutId(): Int {
        return R.layout.activity_picker
    }

    override fun initData() {
        val container = findViewById<FrameLayout>(R.id.fl_container)
        AdHelper.loadBanner(this, container)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }
        // ClickUtils.onSingleClick wraps the handler, and ActionGuard.check must let the action
        // through before openNextPage runs.
        ClickUtils.onSingleClick(findViewById(R.id.tv_sure)) {
            ActionGuard.check(this){
                openNextPage()
            }
        }
    }

    override fun initContent(savedInstanceState: Bundle?) {
        SpUtils.put("isFirst", true)
        AdHelper.loadBanner(this, findViewById<RelativeLayout>(R.id.rl))
        AdHelper.init(this)
        pickType = intent.getIntExtra("type", 1)
        intent.getStringExtra("again")
        setShouldPostEvent(intent.getBooleanExtra("isCameraToGallery", false))
        // The span lookup set below is measured against these 4 columns.
        val layoutManager = GridLayoutManager(this, 4)
        layoutManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.rv).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv).itemAnimator = null
        imageAdapter = ImageGridAdapter(this, items, pickType)
        findViewById<RecyclerView>(R.id.rv).adapter = imageAdapter
        queryImages(this)
        // View type 2 spans three of the four columns, all others one
        imageAdapter!!.setGridSpanSizeLookup(object : GridSpanSizeLookup {
            override fun getSpanSize(gridLayoutManager: GridLayoutManager, viewType: Int, position: Int): Int {
                return when (viewType) {
                    1 -> 1
                    2 -> 3
                    else -> 1
                }
            }
        })

        // Child clicks are routed by view id: cl_main toggles selection of an image and cl_camera
        // starts the camera flow.
        imageAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.data[position] as ImageItem
            when (view.id) {
                R.id.cl_main -> { // 选择按钮
                    // Single selection. Tapping the checked cell clears all state. Tapping any
                    // other cell first clears, then records only that position. For example, with
                    // 3 checked, tapping 5 leaves only {5=true} and the path at 5 in
                    // selectedPaths.
                    if (checkedPositions.containsKey(position)) {
                        checkedPositions.clear()
                        imageAdapter!!.clearSelection()
                        selectedPaths.clear()
                        adapter.notifyItemChanged(position)
                    } else {
                        checkedPositions.clear()
                        imageAdapter!!.clearSelection()
                        selectedPaths.clear()
                        checkedPositions[position] = true
                        selectedPaths.add(item.getUrl())
                        imageAdapter!!.setChecked(position, true)
                        // A full refresh, because the cell that lost its check is not known by
                        // position once the state is cleared.
                        adapter.notifyDataSetChanged()
                    }
                }

                R.id.cl_camera -> {
                    if (shouldPostEvent) {
                        EventBus.getDefault().post("111")
                    }
                    // If CAMERA is already granted, the camera opens; otherwise the permission
                    // flow runs.
                    if (PermissionUtils.hasPermissions(
                            permissions,
                            this
                        )
                    ) {
                        openCamera()
                    } else {
                        requestPermissionsAndPick()
                    }
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    fun requestPermissionsAndPick() {
        // The stored flag marks that the system prompt was already shown once. Later calls skip
        // the prompt and go straight to the settings dialog when the permission is still missing.
        if (SpUtils.getBoolean("isHomeFragmentReqPer2")) {
            if(PermissionUtils.hasPermissions(
                    permissions,
                    this
                )) {
                openCamera()
            } else {
                showCameraDialog(1)
            }
        } else {
            SpUtils.put("isHomeFragmentReqPer2", true)
            // requestEach emits one result per permission. With CAMERA alone there is one
            // callback, and any denial, with or without a rationale, shows the settings dialog.
            RxPermissions(this)
                .requestEach(*permissions)
                .subscribe {
                    if(it.granted){
                        openCamera()
                    }else if(it.shouldShowRequestPermissionRationale){
                        showCameraDialog(1)
                    }else{
                        showCameraDialog(1)
                    }
                }
        }
    }

    /**
     * Builds a new dialog on each call and replaces the field. Confirming opens this app's system
     * settings page, so the user can grant the permission there.
     */
    fun showCameraDialog(type:Int){
        permissionDialog = PermissionDialog(this,type)
        permissionDialog?.setOnConfirmListener {
            PermissionUtils.openAppSettings(this)
        }
        permissionDialog?.show()
    }

    fun openCamera(){
        val intent = Intent(this, CameraActivity::class.java)
        intent.putExtra("isTake",true)
        startActivityForResult(intent, requestCode)
    }

    fun openNextPage() {
        // Every branch opens SizeSelectActivity, under its plain name or an import alias, and
        // passes "type" and "imageUri" from selectedPaths[0]. Pick types not listed here, such as
        // 7, do nothing.
        if (selectedPaths.size > 0) {
            when (pickType) {
                6, 11, 23, 25-> {
                    val intent = Intent(this, SizeSelectActivity::class.java)
                    intent.putExtra("type", pickType)
                    intent.putExtra("imageUri", selectedPaths[0])
                    startActivity(intent)
                    finish()
                    // finish() does not stop this method, so the event is still posted after the
                    // activity is told to close.
                    if (shouldPostEvent) {
                        EventBus.getDefault().post("111")
                    }
                }

                4->{
                    // One dialog is created lazily and reused. Each call replaces its listener, so
                    // only the latest one fires.
                    if (ageDialog == null) {
                        ageDialog = AgeDialog(this)
                    }
                    ageDialog?.setListener(object :AgeDialog.AgeSelectListener{
                        // This branch also passes "target_age" and posts no EventBus event.
                        // Cancelling leaves the activity open with its selection intact.
                        override fun onAgeSelected(age: Int) {
                            val intent = Intent(this@ImagePickerActivity, SizeSelectActivity::class.java)
                            intent.putExtra("type", pickType)
                            intent.putExtra("imageUri", selectedPaths[0])
                            intent.putExtra("target_age", age)
                            startActivity(intent)
                            finish()
                        }

                        override fun cancel() {

                        }
                    })
                    ageDialog?.show()
                }

                10->{
                    val intent = Intent(this, PhotoPreviewActivity::class.java)
                    intent.putExtra("type", pickType)
                    intent.putExtra("imageUri", selectedPaths[0])
                    startActivity(intent)
                    finish()
                    if (shouldPostEvent) {
                        EventBus.getDefault().post("111")
                    }
                }

                22->{
                    val intent = Intent(this, PhotoEditActivity::class.java)
                    intent.putExtra("type", pickType)
                    intent.putExtra("imageUri", selectedPaths[0])
                    startActivity(intent)
                    finish()
                    if (shouldPostEvent) {
                        EventBus.getDefault().post("111")
                    }
                }

                1->{
                    val intent = Intent(this, PhotoCropActivity::class.java)
                    intent.putExtra("type", pickType)
                    intent.putExtra("imageUri", selectedPaths[0])
                    startActivity(intent)
                    finish()
                    if (shouldPostEvent) {
                        EventBus.getDefault().post("111")
                    }
                }
            }
        } else {
            ToastHelper.show("未选择照片")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Needs the camera request code, RESULT_OK, and a non-null intent whose "imageUri" extra
        // holds a file path.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK && data != null) {
            val imageUri = data.getStringExtra("imageUri")
            if (imageUri != null) {
                // OPPO and Xiaomi devices on Android 10+ skip the manual MediaStore insert
                if (Build.MANUFACTURER.uppercase() != "OPPO" || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (Build.MANUFACTURER.uppercase() != "XIAOMI" || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // Inserts the path as the DATA column with a JPEG MIME type, so the file
                        // shows up in the media store query. Any exception here is caught and
                        // ignored.
                        try {
                            val contentValues = ContentValues()
                            contentValues.put(MediaStore.Images.Media.DATA, imageUri)
                            contentValues.put(
                                MediaStore.Images.Media.MIME_TYPE,
                                "image/jpeg"
                            )
                            contentResolver.insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                contentValues
                            )
                        } catch (e: Exception) {

                        }
                    }
                }
                sendBroadcast(
                    Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + imageUri)))
                // queryImages runs one second later on this thread's looper, giving the insert and
                // scan time to show up. The selection set below comes before that reload.
                Handler().postDelayed({
                    queryImages(this)
                }, 1000)
                imageAdapter!!.clearSelection()
                checkedPositions.clear()
                secondSelectedPaths.clear()
                selectedPaths.clear()
                // Position 1 is the first slot after the ImageItem(4) at index 0. After
                // queryImages, it holds the last path the query returned, because the list is
                // reversed.
                checkedPositions[1] = true
                // With pickType 7 the path goes to the second list and the button reads "下一步1/2".
                // Otherwise it becomes the single selected path.
                if(pickType == 7){
                    secondSelectedPaths.add(imageUri)
                    imageAdapter!!.setCheckedPosition(1,true)
                    findViewById<TextView>(R.id.tv_sure).text = "下一步1/2"
                }else{
                    selectedPaths.add(imageUri)
                    imageAdapter!!.setChecked(1,true)
                    findViewById<TextView>(R.id.tv_sure).text = "下一步"
                }
                imageAdapter?.notifyItemChanged(1)
            }
        }
    }

    fun queryImages(context: Context): List<String>? {
        // Rebuilds items in place, so the adapter built on the same list sees the change after a
        // notify.
        items.clear()
        items.add(ImageItem(4))
        val list = mutableListOf<String>()
        val imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver: ContentResolver = context.contentResolver
        // Reads every column with no filter and no sort order, so rows come in the provider's
        // default order.
        val cursor: Cursor? = contentResolver.query(
            imageUri,
            null,
            null,
            null,
            null
        )
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                val imagePath = cursor.getString(index)
                // Takes the text after the last dot. For "/a/b.JPG" this gives "JPG", which
                // lowercases to an accepted "jpg". A path with no dot gives lastIndexOf -1, so the
                // whole path is compared and is never one of the four extensions.
                val imageType = imagePath.substring(imagePath.lastIndexOf(".") + 1, imagePath.length)
                if (imageType.lowercase() == "jpg" || imageType.lowercase() == "png"
                    || imageType.lowercase() == "jpeg" || imageType.lowercase() == "bmp") {
                    // Skips rows whose file is no longer on disk.
                    if(File(imagePath).exists()){
                        list.add(imagePath)
                    }
                }
            }
            cursor.close()
            // Adds images in reverse query order after the index-0 item, so the last row returned
            // ends up at position 1.
            list.reversed().forEach {
                val imageItem = ImageItem(it,1)
                items.add(imageItem)
            }
            imageAdapter?.notifyDataSetChanged()
            return list
        }
        // No images found, or the query failed. items then holds only the index-0 item, the
        // adapter is not notified here, and null is returned.
        cursor?.close()
        return null
    }

    /**
     * Each getter returns the live map or list, not a copy, so callers see later changes, and
     * changes made through the mutable map reach this activity.
     */
    fun getCheckedPositions():MutableMap<Int, Boolean>{
        return checkedPositions
    }

    fun setShouldPostEvent(shouldPostEvent:Boolean){
        this.shouldPostEvent = shouldPostEvent
    }

    fun getPickType():Int{
        return pickType
    }

    fun getSelectedPaths():List<String>{
        return selectedPaths
    }

    fun getSecondSelectedPaths():List<String>{
        return secondSelectedPaths
    }

    fun getImageAdapter():ImageGridAdapter?{
        return imageAdapter
    }
}
