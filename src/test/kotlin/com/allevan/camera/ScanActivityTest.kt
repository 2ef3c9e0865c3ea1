/*
 * Drives the scan screen with PNG pages written to the app's files directory. Each test checks how
 * a content type or toolbar action changes the adapter's page paths, the result text, the dialogs
 * or the started activities. start() builds the Photo and intent and keeps the ActivityController
 * in a field, so a test can later recreate the activity it started last. waitFor() pumps the main
 * looper until background work posts its result. tearDown stops any local API server and Koin, so
 * every test begins with a fresh dependency graph.
 */
package com.allevan.camera

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import await
import base.util.common.AgreementStore
import com.app.ui.RecognitionViewModel
import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.jj.scan.farahead.R
import com.velvatra.folderpicker.PhotoPreviewDialog
import com.vsarqrqw.yetelkskhd.Photo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.junit.Assert.assertFalse
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.ApiServer
import startApiServer
import java.io.File
import java.time.Duration

/**
 * Native graphics mode makes Bitmap, Canvas and PNG encoding do real pixel work. The size,
 * centre-pixel and pixel-difference checks below rely on it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanActivityTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Only the recognition test starts a server, so it stays null elsewhere and the safe call in
     * tearDown skips stopping it.
     */
    private var server: ApiServer? = null
    /**
     * Every start() call replaces this, so controller.recreate() acts on the most recently started
     * activity.
     */
    private lateinit var controller: ActivityController<ScanActivity>

    @After
    fun tearDown() {
        server?.stop()
        stopKoin()
    }

    /**
     * Creates an ARGB bitmap, lets the draw callback paint it, saves it losslessly as PNG (quality
     * 100) under filesDir and returns the absolute path. Reusing a name overwrites the earlier
     * file.
     */
    private fun page(name: String, width: Int = 200, height: Int = 300, draw: (Canvas) -> Unit): String {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        draw(Canvas(bitmap))
        val file = File(context.filesDir, name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }

    private fun solid(name: String, color: Int, width: Int = 200, height: Int = 300) =
        page(name, width, height) { it.drawColor(color) }

    /** Starts the scan screen the way CameraActivity does (request 998 extras). */
    private fun start(contentType: Int, paths: List<String>, cardType: String? = null, saveType: String? = null): ScanActivity {
        // The save test reads the name and timestamp given here back from the stored record. A
        // null cardType becomes an empty string inside the Photo but is still passed as null in
        // the cardType extra.
        val photo = Photo(paths.toMutableList(), "文档扫描", "文档扫描20240102", cardType ?: "", 0, 1704153600000L, saveType)
        val intent = Intent(context, ScanActivity::class.java)
            .putExtra("photos", photo).putExtra("contentType", contentType).putExtra("cardType", cardType)
        // setup() takes the activity through create, start, resume and visible, so views and click
        // listeners exist when start() returns.
        controller = Robolectric.buildActivity(ScanActivity::class.java, intent).setup()
        return controller.get()
    }

    /**
     * Polls for up to ten seconds of wall time. Each round moves the looper clock 10 ms and sleeps
     * 5 ms so worker threads can post back. If the condition still fails at the end, the test
     * fails with "condition not reached".
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
        assertTrue("condition not reached", condition())
    }

    /**
     * Idles the main looper after the click so any work the click posted has run before the caller
     * asserts.
     */
    private fun click(activity: ScanActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Decodes the file only to read its pixel size, returned as width to height.
     */
    private fun size(path: String) = BitmapFactory.decodeFile(path).let { it.width to it.height }

    @Test
    fun scanEditsCropRotateRetakeWatermarkAndExport() {
        // Both pages use the default 200x300 size.
        val red = solid("red.png", Color.RED)
        val green = solid("green.png", Color.GREEN)
        val activity = start(0, listOf(red, green))

        // crop: the first tap shows the crop frame, the second cuts the page to it
        click(activity, R.id.tv_crop)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.crop_view).visibility)
        click(activity, R.id.tv_crop)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.crop_view).visibility)
        val cropped = activity.adapter.data[0]
        val (w, h) = size(cropped)
        // The crop must shrink the page's area strictly while staying inside the original 200x300
        // bounds.
        assertTrue("cropped to ${w}x$h", w <= 200 && h <= 300 && w * h < 200 * 300)

        // rotate: the page is replaced by a copy turned a quarter
        click(activity, R.id.tv_rotate)
        // Rotating swaps the dimensions: for example, a 150x250 crop must come back as 250x150.
        assertEquals(h to w, size(activity.adapter.data[0]))

        // retake page 2: the camera is asked for one shot and its 601 answer replaces that page
        activity.findViewById<ViewPager2>(R.id.imgs_viewpager).setCurrentItem(1, false)
        click(activity, R.id.tv_retake)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        // Pops the recorded startActivityForResult call, so a later call would see only newer
        // starts.
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CameraActivity::class.java.name, camera.intent.component!!.className)
        assertEquals(600, camera.requestCode)
        assertEquals(1, camera.intent.getIntExtra("isagin", 0))
        val blue = solid("blue.png", Color.BLUE)
        // Answering request 600 with result code 601 and a Photo holding one path must put that
        // path in place of page index 1.
        shadowOf(activity).receiveResult(camera.intent, 601, Intent().putExtra("photos", Photo(mutableListOf(blue))))
        assertEquals(blue, activity.adapter.data[1])
        // toList() copies the paths, so later adapter changes leave this snapshot of the
        // unwatermarked pages intact.
        val originals = activity.adapter.data.toList()

        // watermark: every page gets the text drawn on it
        click(activity, R.id.tv_watermark)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_content).setText("仅供办理业务使用")
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        // Watermarking writes new files off the main thread, so the test waits until both paths
        // differ from the snapshot.
        waitFor { activity.adapter.data.size == 2 && activity.adapter.data.none { it in originals } }
        for (i in 0..1) {
            val marked = BitmapFactory.decodeFile(activity.adapter.data[i])
            val plain = BitmapFactory.decodeFile(originals[i])
            assertEquals(plain.width to plain.height, marked.width to marked.height)
            // Samples every second pixel in each direction (100 x 150 = 15000 samples on a 200x300
            // page) and counts those that differ from the original. More than 100 counts as drawn
            // text.
            val changed = (0 until marked.width step 2).sumOf { x ->
                (0 until marked.height step 2).count { y -> marked.getPixel(x, y) != plain.getPixel(x, y) }
            }
            assertTrue("page $i carries no watermark", changed > 100)
        }

        // an empty text brings the pages without watermark back
        click(activity, R.id.tv_watermark)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_content).setText("")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        // Only the looper is idled here. The test expects the empty text to restore the snapshot
        // paths without any background wait.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(originals, activity.adapter.data)
        assertNull(activity.extraPhoto)

        // export: a scan holding text writes it to a file and opens it
        val qr = start(4, emptyList(), saveType = "https://example.com/scan?id=42")
        click(qr, R.id.tv_export)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("导出成功!", ShadowToast.getTextOfLatestToast())
        // The started intent carries the actual view intent in EXTRA_INTENT. That intent's data
        // path points at the exported file, which must hold the scan text exactly.
        val opened = shadowOf(qr).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://example.com/scan?id=42", File(opened.data!!.path!!).readText())
    }

    @Test
    fun recognitionShowsWhatTheServerReadOffTheImage() {
        server = startApiServer()
        AgreementStore.put("baidu_ak", "ak-from-key-service")
        // Each content type is paired with the label the server puts in front of what it reads off
        // the image.
        val kinds = listOf(3 to "redWine", 7 to "carQuality", 8 to "locationIdenty", 9 to "carIdenty", 10 to "sealIdenty", 11 to "businessLicense")
        for ((type, kind) in kinds) {
            // Gives each type its own colour. For example, type 3 gives rgb(60, 225, 40), so the
            // expected text is "redWine: 40x30 #3CE128".
            val color = Color.rgb(type * 20, 255 - type * 10, 40)
            val activity = start(type, listOf(solid("type$type.png", color, 40, 30)))
            val result = activity.findViewById<TextView>(R.id.tv_result)
            // Recognition answers asynchronously through the server, so the test waits for any
            // text to appear.
            waitFor { result.text.isNotEmpty() }
            val expected = String.format("%s: 40x30 #%02X%02X%02X", kind, Color.red(color), Color.green(color), Color.blue(color))
            assertEquals(expected, result.text.toString())
        }

        // 2: text extraction, one result per page, in the preview dialog
        val lines = { count: Int -> { c: Canvas ->
            c.drawColor(Color.WHITE)
            val ink = android.graphics.Paint().apply { color = Color.BLACK }
            // Draws count black bars, each 160x10 px (x 20 to 180), starting at y 20 and spaced
            // every 50 px. Five bars reach y 220 to 230, still inside the 300 px page.
            for (i in 0 until count) c.drawRect(20f, 20f + i * 50, 180f, 30f + i * 50, ink)
        } }
        val activity = start(2, listOf(page("text3.png", draw = lines(3)), page("text5.png", draw = lines(5))))
        // The preview dialog is added as a fragment only after both pages have been processed, so
        // the test waits for its tag.
        waitFor { activity.supportFragmentManager.findFragmentByTag("PhotoPreviewDialog") != null }
        shadowOf(Looper.getMainLooper()).idle()
        val preview = activity.supportFragmentManager.findFragmentByTag("PhotoPreviewDialog") as PhotoPreviewDialog
        val text = preview.requireView().findViewById<EditText>(R.id.et_content)
        // 160x10 black bars on white: 255 * (60000 - bars * 1600) / 60000
        assertEquals("图片 200x300，平均亮度 234，深色文字行 3 行", text.text.toString())
        // On the first of the two pages the back arrow is disabled.
        assertFalse(preview.requireView().findViewById<View>(R.id.iv_back_photo).isEnabled)
        preview.requireView().findViewById<View>(R.id.iv_next_photo).performClick()
        // With five bars: 255 x 52000 / 60000 = 221. The three-bar page gave 255 x 55200 / 60000 =
        // 234.6, shown as 234.
        assertEquals("图片 200x300，平均亮度 221，深色文字行 5 行", text.text.toString())

        // recreated by the system, the screen brings the dialog back without its results; typing in it is harmless
        val restored = controller.recreate().get().supportFragmentManager.fragments.filterIsInstance<PhotoPreviewDialog>().first()
        // There is no assertion here: the test passes as long as editing the restored dialog
        // throws nothing.
        restored.requireView().findViewById<EditText>(R.id.et_content).setText("改")
    }

    @Test
    fun idCardWithTwoPagesShowsBothSidesAsThumbnails() {
        val front = solid("front.png", Color.RED)
        val back = solid("back.png", Color.BLUE)
        // Content type 1 with cardType set and two pages shows them as front and back thumbnails.
        val activity = start(1, listOf(front, back), cardType = "身份证")
        val one = activity.findViewById<ImageView>(R.id.iv_one)
        val two = activity.findViewById<ImageView>(R.id.iv_two)
        // Thumbnails are loaded asynchronously, so the test waits until both ImageViews hold a
        // drawable.
        waitFor { one.drawable != null && two.drawable != null }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ly_card).visibility)
        // Reads the centre pixel of each thumbnail bitmap. Because each source page is a single
        // solid colour, any scaling keeps that colour.
        val centre = { v: ImageView -> (v.drawable as BitmapDrawable).bitmap.let { it.getPixel(it.width / 2, it.height / 2) } }
        assertEquals(Color.RED, centre(one))
        assertEquals(Color.BLUE, centre(two))
    }

    @Test
    fun qrTextComesFromSaveTypeOrIsDecodedFromTheImage() {
        // With saveType set and no pages, the result text comes straight from saveType.
        val scanned = start(4, emptyList(), saveType = "https://example.com/scan?id=42")
        assertEquals("https://example.com/scan?id=42", scanned.findViewById<TextView>(R.id.tv_result).text.toString())

        val content = "WIFI:S:scan-test;T:WPA;P:12345678;;"
        // ZXing encodes the string into a 240x240 BitMatrix. Each set cell is drawn below as one
        // black point on a white page.
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 240, 240)
        val qr = page("qr.png", 240, 240) { c ->
            c.drawColor(Color.WHITE)
            val ink = android.graphics.Paint().apply { color = Color.BLACK }
            for (x in 0 until 240) for (y in 0 until 240) if (matrix[x, y]) c.drawPoint(x.toFloat(), y.toFloat(), ink)
        }
        // No saveType is given here, so the shown text can only come from decoding the image.
        val picked = start(4, listOf(qr))
        assertEquals(content, picked.findViewById<TextView>(R.id.tv_result).text.toString())
    }

    @Test
    fun saveInsertsTheRecordAndReturns999WithItsId() {
        val first = solid("p1.png", Color.RED)
        val second = solid("p2.png", Color.GREEN)
        val activity = start(0, listOf(first, second))
        click(activity, R.id.tv_save)
        // Saving runs in the background and ends by finishing the activity, so the test waits for
        // isFinishing.
        waitFor { activity.isFinishing }
        assertEquals(999, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        // The default of 0 lets the next assertion catch a missing id extra.
        val id = result.getIntExtra("id", 0)
        assertNotEquals(0, id)
        assertEquals(listOf(first, second), result.getParcelableExtra<Photo>("photos")!!.paths)

        // Reads the stored row back through the RecognitionViewModel from the same Koin graph the
        // activity used.
        val viewModel = GlobalContext.get().koin.get<RecognitionViewModel>()
        viewModel.queryFile(id)
        val record = await(viewModel.queriedFile)!!
        // Paths are stored as the Gson JSON of the list. The name and fileId match what start()
        // put in the Photo, and the null cardType is stored as an empty string.
        assertEquals(Gson().toJson(listOf(first, second)), record.pathsJson)
        assertEquals(0, record.type)
        assertEquals("", record.cardType)
        assertEquals("文档扫描20240102", record.name)
        assertEquals(1704153600000L, record.fileId)
    }
}
