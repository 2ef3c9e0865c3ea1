/*
 * Shows and edits one scanned document. Its pages sit in a ViewPager2 and are changed through
 * small action objects that receive this activity and read and change its public fields.
 * initContent reads the intent extras and wires the buttons. initData may build the two-sided
 * copy, refreshes the pages and starts the recognition chosen by contentType. Results arrive
 * through the view model's LiveData or through direct calls, and they all end in showResult. save
 * then hands back either the watermarked copy or photo.
 */
package com.allevan.camera

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import androidx.viewpager2.widget.ViewPager2
import app.database.bean.PhotoDaoBean
import base.util.common.AgreementStore
import com.allevan.jterejsjs.oieuhejj.BaseActivity2
import com.app.ui.RecognitionViewModel
import com.baidu.ocr.ui.crop.CropView
import com.baidu.ocr.ui.crop.FrameOverlayView
import com.google.gson.Gson
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.jj.scan.farahead.R
import com.scanner.bean.WordsResultBean
import com.velvatra.folderpicker.FolderSelectDialog
import com.velvatra.folderpicker.PhotoPreviewDialog
import com.vsarqrqw.yetelkskhd.Photo
import common.dialog.input.InputDialog
import common.image.utils.saveBitmap
import common.storage.tools.FileUtils
import common.ui.dialog.ConfirmDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.client.ApiClient
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File

/**
 * 扫描结果页: 翻看、裁剪、旋转、重拍、加水印、导出, 按 contentType 做识别, 保存后返回 999。
 * photo 是翻页显示的文档, extraPhoto 是加了水印的副本, multiPhoto 是双面证件的正反面。
 */
class ScanActivity : BaseActivity2<RecognitionViewModel>() {
    var isAgain = false
    /**
     * Set from the photos extra in initContent and read with !! throughout, so this screen
     * requires that extra.
     */
    var photo: Photo? = null
    /**
     * When non-null, save stores this copy instead of photo, and both retakes and processBitmap
     * write into its paths as well.
     */
    var extraPhoto: Photo? = null
    /**
     * Created only in initData, for contentType 1 with a two-sided card type. notifyPhotosChanged
     * refreshes thumbnails only while it is non-null.
     */
    var multiPhoto: Photo? = null
    val adapter = ScanPageAdapter()
    /**
     * True while the crop view replaces the pager. showCrop derives the visibility of both views,
     * and the crop button's label, from this flag.
     */
    var cropping = false
    /**
     * Chooses what initData starts: 1 may build multiPhoto, 2 runs extractText, 4 decodes a QR
     * code, and 3 and 7 to 11 call the matching view model recognition. Any other value starts
     * nothing.
     */
    var contentType = 0
    var cardType = ""
    var folderDialog: FolderSelectDialog? = null
    var watermarkDialog: InputDialog? = null
    var retakeDialog: ConfirmDialog? = null
    // 水印已处理的页数
    var processedCount = 0
        set(value) {
            // Every change pushes progress to the folder dialog as this value out of the
            // watermarked page count, for example 3 of 5. With no copy the total is 0.
            field = value
            folderDialog?.setProgress(value, extraPhoto?.paths?.size ?: 0)
        }
    /**
     * Comes from the isEdit extra. When true, save returns the document to the caller instead of
     * writing a row.
     */
    private var isEdit = false
    /**
     * The page that a retake replaces. Only showPage sets it, so it stays 0 until then.
     */
    private var retakeIndex = 0

    override fun getLayoutId() = R.layout.activity_scan

    override fun createViewModel(): RecognitionViewModel = getViewModel<RecognitionViewModel>()

    override fun initContent(savedInstanceState: Bundle?) {
        // The extras photos, contentType, cardType and isEdit are read here. Missing ones default
        // to null, 0, empty and false.
        photo = intent.getParcelableExtra("photos")
        contentType = intent.getIntExtra("contentType", 0)
        cardType = intent.getStringExtra("cardType") ?: ""
        isEdit = intent.getBooleanExtra("isEdit", false)
        findViewById<ViewPager2>(R.id.imgs_viewpager).adapter = adapter
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_save).setOnClickListener { save() }
        // The first tap loads the current page's path into the crop view. A tap while cropping
        // goes to CropSaveAction. Either way showCrop then updates the views.
        onPage(R.id.tv_crop) {
            if (cropping) {
                CropSaveAction(this)()
            } else {
                cropping = true
                findViewById<CropView>(R.id.crop_view)
                    .setFilePath(adapter.data[findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem])
            }
            showCrop()
        }
        onPage(R.id.tv_rotate) { RotateSaveAction(this)() }
        onPage(R.id.tv_retake) { RetakeDialogAction(this)() }
        onPage(R.id.tv_watermark) { WatermarkDialogAction(this)() }
        findViewById<TextView>(R.id.tv_export).setOnClickListener { ExportAction(this)() }
    }

    override fun initData() {
        // Two-sided card types are matched by substring, so any cardType that contains one of the
        // three labels counts. multiPhoto gets its own copy of the path list, so later changes to
        // photo.paths do not reach it.
        if (contentType == 1 && (cardType.contains("身份证") || cardType.contains("户口本(双拼)") || cardType.contains("卡证(双拼)"))) {
            multiPhoto = Photo(ArrayList(photo!!.paths), photo!!.type, photo!!.title, cardType, 0, photo!!.time)
        }
        PhotoListRefreshAction(this)()
        // Only the first page is encoded and sent to the remote recognitions. With no pages, image
        // is null and those branches do nothing. The file is still read for every contentType,
        // including those that ignore it.
        val image = photo!!.paths.firstOrNull()?.let { imageBody(it) }
        when (contentType) {
            2 -> extractText()
            3 -> image?.let { viewModel.redWine(token(), it) }
            // A result already stored in saveType takes priority, so a reopened document shows its
            // saved text without decoding again. Otherwise the first page is decoded, and a fixed
            // message appears when no code is found.
            4 -> showResult(photo!!.saveType ?: photo!!.paths.firstOrNull()?.let { decodeQr(it) } ?: "未识别到二维码")
            7 -> image?.let { viewModel.carQuality(token(), it) }
            8 -> image?.let { viewModel.locationIdenty(token(), it) }
            9 -> image?.let { viewModel.carIdenty(token(), it) }
            10 -> image?.let { viewModel.sealIdenty(token(), it) }
            11 -> image?.let { viewModel.businessLicense(token(), it) }
        }
    }

    /**
     * Each remote recognition has its own LiveData, and all of them end in showResult. The
     * observers are bound to this activity's lifecycle.
     */
    override fun observeViewModel() {
        viewModel.redWineResult.observe(this) { showResult(it.result) }
        viewModel.carQualityResult.observe(this) { showResult(it.result) }
        viewModel.locationResult.observe(this) { showResult(it.result) }
        viewModel.carIdentyResult.observe(this) { showResult(it.result) }
        viewModel.sealResult.observe(this) { showResult(it.result) }
        viewModel.businessLicenseResult.observe(this) { showResult(it.result) }
    }

    // 编辑按钮只在有页面时响应
    private fun onPage(id: Int, block: () -> Unit) {
        // The page count is checked at click time, not when the listener is wired.
        findViewById<TextView>(id).setOnClickListener { if (photo!!.paths.isNotEmpty()) block() }
    }

    private fun showCrop() {
        findViewById<CropView>(R.id.crop_view).visibility = if (cropping) View.VISIBLE else View.INVISIBLE
        findViewById<FrameOverlayView>(R.id.overlay_view).visibility = if (cropping) View.VISIBLE else View.INVISIBLE
        findViewById<ViewPager2>(R.id.imgs_viewpager).visibility = if (cropping) View.INVISIBLE else View.VISIBLE
        findViewById<TextView>(R.id.tv_crop).text = if (cropping) "完成" else "裁剪"
    }

    /**
     * Records the page so that a later retake replaces it, then moves the pager there.
     */
    fun showPage(index: Int) {
        retakeIndex = index
        findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem = index
    }

    /**
     * Without a two-sided copy there are no thumbnails to refresh, so nothing happens.
     */
    fun notifyPhotosChanged() {
        if (multiPhoto != null) {
            ThumbnailRefreshAction(this)()
        }
    }

    fun updateDetailImages() {
        findViewById<LinearLayout>(R.id.ly_card).visibility = View.VISIBLE
    }

    /**
     * 在第 index 页上平铺水印文字, 存成新图片替换水印副本里的这一页
     */
    fun processBitmap(bitmap: Bitmap, content: String, index: Int) {
        // Draws on a mutable ARGB_8888 copy, because Canvas needs a mutable bitmap; the bitmap
        // passed in is left unchanged.
        val page = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // The text is gray at alpha 160 of 255 and one twelfth of the page width in size, for
            // example 90px on a 1080px page.
            color = Color.argb(160, 128, 128, 128)
            textSize = page.width / 12f
        }
        val canvas = Canvas(page)
        // Rotating the canvas 30 degrees about the centre makes the rows diagonal. The rows span
        // from -height/2 to 1.5 times the height, at x of -width/2 and width/2, so the tilted rows
        // still reach the corners. They are spaced three text sizes apart, which is 270px for 90px
        // text.
        canvas.rotate(-30f, page.width / 2f, page.height / 2f)
        var y = -page.height / 2f
        while (y < page.height * 1.5f) {
            canvas.drawText(content, -page.width / 2f, y, paint)
            canvas.drawText(content, page.width / 2f, y, paint)
            y += paint.textSize * 3
        }
        // The timestamp plus the page index gives each watermarked page a new file name.
        val file = FileUtils.createFile(this, "${System.currentTimeMillis()}_$index.png")
        // If the save fails, or there is no copy, the copy keeps its old path for this page.
        if (page.saveBitmap(file)) {
            extraPhoto?.paths?.set(index, file.absolutePath)
        }
        // Releases the copy once it has been written; the bitmap passed in is not recycled here.
        page.recycle()
    }

    /**
     * The access token comes from settings. Without one, an empty string is sent.
     */
    private fun token() = AgreementStore.get("baidu_ak") ?: ""

    /**
     * Reads the whole file into memory and base64-encodes it without line breaks, under the single
     * form key image.
     */
    private fun imageBody(path: String) =
        hashMapOf("image" to Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP))

    /**
     * Also keeps the text in photo.saveType, so it travels with the Photo that save returns.
     */
    private fun showResult(text: String) {
        photo!!.saveType = text
        findViewById<TextView>(R.id.tv_result).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_result).text = text
    }

    /**
     * Reads the page's full ARGB pixels for ZXing. No hints are set, so any format
     * MultiFormatReader supports is accepted. Returns null when the file is not an image or holds
     * no readable code.
     */
    private fun decodeQr(path: String): String? {
        val bitmap = BitmapFactory.decodeFile(path) ?: return null
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return try {
            MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: ReaderException) {
            null
        }
    }

    // 文字提取: 每页送一次文字识别, 结果在 PhotoPreviewDialog 里逐页显示
    private fun extractText() {
        // The paths are copied first, so changes to photo during the requests do not change which
        // pages are sent.
        val pages = photo!!.paths.toList()
        // Runs in the view model's scope on the main thread, with each page's request moved to IO.
        // Pages are therefore sent one after another, in order, not in parallel.
        viewModel.viewModelScope.launch {
            val results = pages.map { path ->
                val response = withContext(Dispatchers.IO) {
                    ApiClient(1).service().generalOcr(token(), imageBody(path))
                }
                // Each page's lines are joined with newlines into one WordsResultBean, and the
                // pages are joined the same way to form the result text.
                WordsResultBean().apply { words = response.words_result.joinToString("\n") { it.words.orEmpty() } }
            }
            showResult(results.joinToString("\n") { it.words.orEmpty() })
            val dialog = PhotoPreviewDialog(this@ScanActivity, results)
            dialog.listener = object : PhotoPreviewDialog.OnActionListener {
                // Handles the preview's action codes: 0 closes it, 1 shows the combined text
                // again, and 3 and 4 step the pager back or forward. Other codes are ignored.
                override fun onAction(type: Int) {
                    when (type) {
                        0 -> dialog.dismiss()
                        1 -> showResult(results.joinToString("\n") { it.words.orEmpty() })
                        3 -> findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem -= 1
                        4 -> findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem += 1
                    }
                }
            }
            dialog.show(supportFragmentManager)
        }
    }

    /**
     * Uses the watermarked copy when there is one, otherwise the original.
     */
    private fun save() {
        val saved = extraPhoto ?: photo!!
        // In edit mode the document goes back to the caller with code 1009 and the database is not
        // touched.
        if (isEdit) {
            setResult(1009, Intent().putExtra("photos", saved))
            finish()
            return
        }
        // Builds a new top-level record. depth and isFolder keep their defaults of 0 and false,
        // childrenJson stays empty, and fileId takes saved.time, which the list sorts by.
        val bean = PhotoDaoBean().apply {
            name = saved.title
            type = contentType
            cardType = saved.cardType
            pathsJson = Gson().toJson(saved.paths)
            fileId = saved.time
            modifiedTime = System.currentTimeMillis()
        }
        // The insert is tagged save_id_insert. Once insertedRowId reports the row id, the screen
        // finishes with 999, the Photo and that id as an Int.
        viewModel.insertFile(bean, "save_id_insert")
        viewModel.insertedRowId.observe(this) { rowId ->
            setResult(999, Intent().putExtra("photos", saved).putExtra("id", rowId.toInt()))
            finish()
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 重拍: 用相机带回的一张替换记下的那一页
        if (requestCode == 600 && resultCode == 601 && data != null) {
            // Only the first path of the returned Photo is used. A result without one is ignored.
            val path = data.getParcelableExtra<Photo>("photos")?.paths?.firstOrNull() ?: return
            photo!!.paths[retakeIndex] = path
            // The watermarked copy, if there is one, also gets the retaken page without a
            // watermark.
            extraPhoto?.paths?.set(retakeIndex, path)
            adapter.notifyItemChanged(retakeIndex)
            notifyPhotosChanged()
        }
    }
}
