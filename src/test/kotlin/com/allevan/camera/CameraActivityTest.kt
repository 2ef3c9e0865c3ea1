/*
 * Robolectric tests that drive CameraActivity as a user would. The camera's picture comes from an
 * image file named in a preference, taps go through tap so the click throttle lets them pass, and
 * background work is awaited by idling the main looper until a condition holds. Each test starts
 * the activity through start, which fixes the camera permission first, and then follows the
 * launched screens through the intents the shadow activity records. Some tests build ScanActivity
 * or PhotoDetailActivity from those intents to carry the flow on. Images are compared by the
 * colour of one pixel.
 */
package com.allevan.camera

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.allevan.photo.detail.PhotoDetailActivity
import com.jj.scan.farahead.R
import com.photo.adapter.PhotoAdapter
import com.vsarqrqw.yetelkskhd.Photo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** Runs the main looper until cond holds (background threads post to it), then asserts it. */
internal fun idleUntil(message: String, cond: () -> Boolean) {
    // Rechecks cond about every 10 ms while idling the main looper, for up to 15 s; the last idle
    // runs anything posted just as cond turned true, before the assert.
    val end = System.currentTimeMillis() + 15_000
    while (!cond() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue(message, cond())
}

/** A click as the user makes it: a second apart, so ClickUtils does not drop it as a double tap. */
internal fun tap(view: View) {
    // Advancing the looper clock by one second puts this click at least 1000 ms after any earlier
    // accepted one, past the 500 ms window in ClickUtils.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    // performClick returns false when the view has no click listener, so the assert catches a view
    // that was never wired up.
    assertTrue(view.performClick())
    shadowOf(Looper.getMainLooper()).idle()
}

/** Writes a PNG of the bitmap into the app's cache and returns its path. */
internal fun writePng(name: String, bitmap: Bitmap): String {
    val file = File(ApplicationProvider.getApplicationContext<Context>().cacheDir, name)
    // Needed for names that include a folder, such as gallery/IMG_0.png in the picker tests.
    file.parentFile?.mkdirs()
    // use closes the stream even if compress throws; the quality value has no effect on lossless
    // PNG.
    FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file.absolutePath
}

/** The colour of the image an ImageView shows (the placeholders are one colour each). */
internal fun colorOf(view: ImageView) = (view.drawable as BitmapDrawable).bitmap.getPixel(0, 0)

/**
 * Both overloads read only the top-left pixel, and the ImageView one throws if its drawable is not
 * a BitmapDrawable.
 */
internal fun colorOf(resId: Int) =
    BitmapFactory.decodeResource(ApplicationProvider.getApplicationContext<Context>().resources, resId).getPixel(0, 0)

/**
 * NATIVE graphics make Bitmap creation, PNG and JPEG decoding and pixel reads real, which the
 * colour and size checks depend on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraActivityTest {

    // Kept so tearDown can end the activity; stays null when a test never calls start.
    private var controller: ActivityController<CameraActivity>? = null

    @After
    fun tearDown() {
        // onPause unbinds the stand-in camera, which stops its frames
        controller?.pause()?.stop()?.destroy()
        // Drops the global Koin context so it does not carry over into the next test.
        stopKoin()
    }

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /** The stand-in camera sees this image (preference "camera_source_image" in "settings"). */
    private fun cameraSees(path: String) {
        // commit writes before returning, so the path is set before start builds the activity.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("camera_source_image", path).commit()
    }

    // A uniform light page of the given size; the multi-shot test checks that the saved pictures
    // keep these dimensions.
    private fun plainPage(w: Int = 300, h: Int = 400): String {
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.rgb(240, 240, 236))
        // Every call rewrites page.png, so a later call replaces the file an earlier call
        // returned.
        return writePng("page.png", bitmap)
    }

    private fun start(intent: Intent.() -> Unit = {}, grantCamera: Boolean = true): CameraActivity {
        // The permission is set before the activity is built, so its very first check already sees
        // it.
        if (grantCamera) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        else shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val launch = Intent(app, CameraActivity::class.java).apply(intent)
        // setup runs create, start, postCreate, resume and visible in turn.
        controller = Robolectric.buildActivity(CameraActivity::class.java, launch).setup()
        // 100 ms of looper time lets work posted during startup run before the test acts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return controller!!.get()
    }

    private fun <T : View> CameraActivity.view(id: Int): T = findViewById(id)

    // The number of shots taken is read from the text of tv_phone_number, where the activity shows
    // it.
    private fun CameraActivity.shots() = view<TextView>(R.id.tv_phone_number).text.toString()

    /** Presses the shutter and waits for the stand-in camera's file to be written and counted. */
    private fun CameraActivity.shoot(expectCount: Int) {
        tap(view(R.id.take_photo_button))
        // Waits for the text to equal the expected count, for example "2" after the second shot.
        idleUntil("shot $expectCount counted") { shots() == expectCount.toString() }
    }

    private fun CameraActivity.nextStarted(): ShadowActivity.IntentForResult {
        var started: ShadowActivity.IntentForResult? = null
        idleUntil("an activity was started") {
            // nextStartedActivityForResult removes what it returns, so the first intent found is
            // kept rather than fetched again.
            started = started ?: shadowOf(this).nextStartedActivityForResult
            started != null
        }
        return started!!
    }

    // The Photo travels as a Parcelable extra named photos; !! fails the test when it is missing.
    private fun ShadowActivity.IntentForResult.photo(): Photo = intent.getParcelableExtra("photos")!!

    // job 1: two shots in multi mode, the count and thumbnail follow, next → ScanActivity → save → the detail screen
    @Test
    fun multiShotTakesTwoPagesAndNextOpensScanWithBoth() {
        cameraSees(plainPage(300, 400))
        // contentType 0 is the document type: ScanActivity receives 0 back, and the Photo's type
        // is 文档扫描.
        val activity = start({ putExtra("contentType", 0) })

        tap(activity.view(R.id.rb_take_more))
        assertTrue(activity.view<View>(R.id.rb_take_more).isSelected)
        activity.shoot(1)
        // fy_more becomes visible once multi mode holds a shot.
        assertEquals(View.VISIBLE, activity.view<View>(R.id.fy_more).visibility)
        idleUntil("thumbnail shows the shot") { activity.view<ImageView>(R.id.iv_top_phone).drawable != null }
        activity.shoot(2)

        tap(activity.view(R.id.tv_more_next))
        val started = activity.nextStarted()
        assertEquals(ScanActivity::class.java.name, started.intent.component!!.className)
        // 998 is the request code the camera uses for ScanActivity, both after shots and after an
        // album pick.
        assertEquals(998, started.requestCode)
        assertEquals(0, started.intent.getIntExtra("contentType", -1))
        val photo = started.photo()
        assertEquals("文档扫描", photo.type)
        assertEquals(2, photo.paths.size)
        for (path in photo.paths) {
            // real JPEGs of what the camera saw
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, options)
            assertEquals(300, options.outWidth)
            assertEquals(400, options.outHeight)
        }

        // on through the scan screen's save to the document detail, as the app goes
        val scan = Robolectric.buildActivity(ScanActivity::class.java, started.intent).setup().get()
        tap(scan.findViewById(R.id.tv_save))
        // The save finishes the scan screen. Robolectric does not route results between
        // activities, so its result code and intent are fed back to the camera by hand.
        idleUntil("the scan screen saved the record") { scan.isFinishing }
        shadowOf(activity).receiveResult(started.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        // With that result in, the camera's next started activity must be the detail screen.
        val detailIntent = shadowOf(activity).nextStartedActivity
        assertEquals(PhotoDetailActivity::class.java.name, detailIntent.component!!.className)
        val detail = Robolectric.buildActivity(PhotoDetailActivity::class.java, detailIntent).setup().get()
        val pages = detail.findViewById<RecyclerView>(R.id.ry_photo)
        idleUntil("the detail screen shows both pages") { pages.adapter?.itemCount == 2 }
        // The detail adapter must hold the same paths, in the same order, as the Photo.
        assertEquals(photo.paths, (pages.adapter as PhotoAdapter).data)
        assertTrue(!detail.isFinishing)
    }

    // job 2: single shot goes on at once with one page; multi shot ends the session at the 20th page
    @Test
    fun singleShotGoesOnWithOnePageAndMultiShotStopsAtTwenty() {
        cameraSees(plainPage(60, 80))
        val activity = start({ putExtra("contentType", 0) })

        // Single mode is selected at start, and in it the shutter goes straight on without
        // counting.
        assertTrue(activity.view<View>(R.id.rb_take_single).isSelected)
        tap(activity.view(R.id.take_photo_button))
        val single = activity.nextStarted()
        assertEquals(1, single.photo().paths.size)

        tap(activity.view(R.id.rb_take_more))
        assertEquals("启用多张拍摄", ShadowToast.getTextOfLatestToast())
        // Nineteen counted shots start nothing; the 20th press below goes on by itself, with no
        // next tap.
        for (i in 1..19) activity.shoot(i)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        tap(activity.view(R.id.take_photo_button))
        val multi = activity.nextStarted()
        // Twenty paths: the 19 counted shots plus the one taken by the last press.
        assertEquals(20, multi.photo().paths.size)
        // the session starts again empty, single shot
        assertEquals("0", activity.shots())
        assertTrue(activity.view<View>(R.id.rb_take_single).isSelected)
    }

    // job 2: switching content type (tabs) or single/multi with shots taken asks first; cancel keeps
    // the shots, confirming drops them
    @Test
    fun switchingModeWithShotsTakenAsksFirst() {
        cameraSees(plainPage(60, 80))
        val activity = start({ putExtra("contentType", 0) })
        tap(activity.view(R.id.rb_take_more))
        activity.shoot(1)

        // With one shot taken, the card tab opens a confirm dialog instead of switching.
        tap(activity.view(R.id.tv_type_card))
        val ask = ShadowDialog.getLatestDialog()
        assertTrue(ask.isShowing)
        assertEquals("切换将放弃已拍摄页面，确定切换吗？", ask.findViewById<TextView>(R.id.tv_message).text.toString())
        // Cancel leaves the shots, contentType and the selected tab as they were.
        ask.findViewById<View>(R.id.tv_cancel).performClick()
        assertEquals("1", activity.shots())
        assertEquals(0, activity.contentType)
        assertTrue(activity.view<View>(R.id.tv_type_document).isSelected)
        assertTrue(!activity.view<View>(R.id.tv_type_card).isSelected)

        // Going back to single mode with a shot taken asks in the same way.
        tap(activity.view(R.id.rb_take_single))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("提示", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("1", activity.shots())
        // Confirm drops the shots, so the count falls from 1 to 0, and applies the switch.
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("0", activity.shots())
        assertTrue(activity.view<View>(R.id.rb_take_single).isSelected)
    }

    // job 3: the flash cycles OFF -> ON -> AUTO -> OFF with its icon; the grid shows and hides
    @Test
    fun flashCyclesWithItsIconAndGridShowsAndHides() {
        val activity = start({ putExtra("contentType", 0) })
        val light = activity.view<ImageView>(R.id.iv_cameta_light)
        // Colours of two drawables given by numeric id: the first is what the flash button shows
        // in ON, the second what it shows in OFF and AUTO.
        val on = colorOf(2131492886)
        val other = colorOf(2131492887)

        assertEquals(other, colorOf(light))
        tap(light)
        // After the first tap, the activity's flashMode and the ImageCapture's must agree; the
        // later taps check only the ImageCapture.
        assertEquals(androidx.camera.core.ImageCapture.FLASH_MODE_ON, activity.flashMode)
        assertEquals(androidx.camera.core.ImageCapture.FLASH_MODE_ON, activity.imageCapture!!.flashMode)
        assertEquals(on, colorOf(light))
        tap(light)
        assertEquals(androidx.camera.core.ImageCapture.FLASH_MODE_AUTO, activity.imageCapture!!.flashMode)
        assertEquals(other, colorOf(light))
        tap(light)
        assertEquals(androidx.camera.core.ImageCapture.FLASH_MODE_OFF, activity.imageCapture!!.flashMode)

        val gridButton = activity.view<ImageView>(R.id.iv_cameta_gril)
        val grid = activity.view<View>(R.id.gridview)
        // The grid starts hidden; each tap toggles it and swaps the button's drawable to one of
        // two ids.
        assertEquals(View.GONE, grid.visibility)
        tap(gridButton)
        assertEquals(View.VISIBLE, grid.visibility)
        assertEquals(colorOf(2131492884), colorOf(gridButton))
        tap(gridButton)
        assertEquals(View.GONE, grid.visibility)
        assertEquals(colorOf(2131492885), colorOf(gridButton))
    }

    // job 4: from the 文档扫描 tile, 证件: the card list, the print dialog, 身份证 takes two sides with
    // the second-side marker, and the scan screen shows both as thumbnails
    @Test
    fun idCardTakesTwoSidesWithTheSecondSideMarker() {
        cameraSees(plainPage(160, 100))
        val activity = start({ putExtra("contentType", 0) })
        // The tabs row is visible for a new session with contentType 0, with the document tab
        // selected.
        assertEquals(View.VISIBLE, activity.view<View>(R.id.ly_content_type).visibility)
        assertTrue(activity.view<View>(R.id.tv_type_document).isSelected)
        tap(activity.view(R.id.tv_type_card))
        assertTrue(activity.view<View>(R.id.tv_type_card).isSelected)
        assertTrue(!activity.view<View>(R.id.tv_type_document).isSelected)

        val list = activity.view<RecyclerView>(R.id.ry_child_function)
        assertEquals(View.VISIBLE, list.visibility)
        // The card list holds nine types, and position 1 is 身份证.
        assertEquals(9, list.adapter!!.itemCount)
        // a new session opens the print dialog for the first type straight away
        val first = ShadowDialog.getLatestDialog()
        assertTrue(first.isShowing)
        assertEquals("与打印A4纸扫描相同，可直接用于开户申请、事务办理", first.findViewById<TextView>(R.id.tv_message).text.toString())
        assertEquals("开始制作", first.findViewById<TextView>(R.id.tv_confirm).text.toString())
        // Confirming the first dialog sets the marker image for that first type.
        first.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(colorOf(2131492881), colorOf(activity.view(R.id.iv_market)))

        // 2131230989 is the numeric id of the text view in each list item; holder 1 must be laid
        // out for findViewHolderForAdapterPosition to return it.
        val idCard = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(2131230989)
        assertEquals("身份证", idCard.text.toString())
        tap(idCard)
        val print = ShadowDialog.getLatestDialog()
        assertTrue(print.isShowing)
        print.findViewById<View>(R.id.tv_confirm).performClick()
        // Idling lets the list rebind, so the item shows its selected state.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(2131230989).isSelected)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.ly_camera).visibility)
        val marker = activity.view<ImageView>(R.id.iv_market)
        // Before the first side is shot the marker shows one drawable; after the shot it shows the
        // second-side one.
        assertEquals(colorOf(2131492893), colorOf(marker))

        activity.shoot(1)
        assertEquals(colorOf(2131492894), colorOf(marker))
        // The second press completes 身份证: both sides go on without a next tap.
        tap(activity.view(R.id.take_photo_button))
        val started = activity.nextStarted()
        assertEquals(ScanActivity::class.java.name, started.intent.component!!.className)
        // The card tab runs as contentType 1 and passes the card type both as an extra and inside
        // the Photo.
        assertEquals(1, started.intent.getIntExtra("contentType", -1))
        assertEquals("身份证", started.intent.getStringExtra("cardType"))
        assertEquals(2, started.photo().paths.size)
        assertEquals("身份证", started.photo().cardType)

        val scan = Robolectric.buildActivity(ScanActivity::class.java, started.intent).setup().get()
        // On the scan screen, ly_card shows the two sides as thumbnails in iv_one and iv_two.
        assertEquals(View.VISIBLE, scan.findViewById<View>(R.id.ly_card).visibility)
        idleUntil("the scan screen shows both sides") {
            scan.findViewById<ImageView>(R.id.iv_one).drawable != null && scan.findViewById<ImageView>(R.id.iv_two).drawable != null
        }
    }

    // job 5: from the 文档扫描 tile, 二维码: the analyzer decodes the QR code the camera sees and the
    // scan screen shows its text; back on 文档 a page is photographed as before
    @Test
    fun qrCodeTextGoesOnToScanActivity() {
        val text = "https://example.com/doc/42"
        val size = 400
        // ZXing encodes the text as a 400 by 400 bit matrix, where matrix[x, y] is true for a dark
        // module.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
        // Index i maps to column i % size and row i / size, so index 401 is x 1, y 1: the
        // row-major order that createBitmap expects.
        val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) Color.BLACK else Color.WHITE }
        cameraSees(writePng("qr.png", Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)))

        val activity = start({ putExtra("contentType", 0) })
        // Choosing the QR tab hands camera frames to the analyzer, so no shutter press is needed.
        tap(activity.view(R.id.tv_type_qr))
        assertTrue(activity.view<View>(R.id.tv_type_qr).isSelected)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.ly_content_type).visibility)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.scanner_view).visibility)
        // The decode leads straight to ScanActivity, as contentType 4.
        val started = activity.nextStarted()
        assertEquals(ScanActivity::class.java.name, started.intent.component!!.className)
        assertEquals(4, started.intent.getIntExtra("contentType", -1))
        // The decoded text travels in the Photo's saveType, with no image paths.
        assertEquals(text, started.photo().saveType)
        assertEquals("二维码扫描", started.photo().type)
        assertTrue(started.photo().paths.isEmpty())
        val scan = Robolectric.buildActivity(ScanActivity::class.java, started.intent).setup().get()
        assertEquals(text, scan.findViewById<TextView>(R.id.tv_result).text.toString())

        // Back on the document tab, the scanner view hides and the shutter takes a page whose
        // Photo has a null saveType.
        tap(activity.view(R.id.tv_type_document))
        assertTrue(activity.view<View>(R.id.tv_type_document).isSelected)
        assertEquals(View.GONE, activity.view<View>(R.id.scanner_view).visibility)
        tap(activity.view(R.id.take_photo_button))
        val page = activity.nextStarted()
        assertEquals(0, page.intent.getIntExtra("contentType", -1))
        assertEquals("文档扫描", page.photo().type)
        assertEquals(1, page.photo().paths.size)
        assertNull(page.photo().saveType)
    }

    // the content-type tabs belong to a new 文档扫描 session only: not to other tiles, not to add-pages
    @Test
    fun contentTypeTabsShowOnlyForANewDocumentSession() {
        // With contentType 12 the tabs row stays hidden.
        val watermark = start({ putExtra("contentType", 12) })
        assertEquals(View.GONE, watermark.view<View>(R.id.ly_content_type).visibility)
        // The first activity is ended before start replaces controller, so tearDown only has to
        // close the second.
        controller!!.pause().stop().destroy()
        // isagin 2 with isSelectorqNumber 3 marks an add-pages session; even with contentType 0,
        // the tabs stay hidden.
        val addPages = start({ putExtra("contentType", 0); putExtra("isagin", 2); putExtra("isSelectorqNumber", 3) })
        assertEquals(View.GONE, addPages.view<View>(R.id.ly_content_type).visibility)
    }

    // job 6 (camera side): the album opens the picker, and its 701 Photo goes on to ScanActivity
    @Test
    fun albumPhotoGoesOnToScanActivity() {
        val activity = start({ putExtra("contentType", 0) })
        tap(activity.view(R.id.album_button))
        val pick = activity.nextStarted()
        assertEquals(PhotoPickActivity::class.java.name, pick.intent.component!!.className)
        // 700 is the picker's request code; the picker answers with result code 701 and a Photo.
        assertEquals(700, pick.requestCode)
        assertEquals(0, pick.intent.getIntExtra("contentType", -1))

        // A Photo built the way the picker builds one: a list of paths, then the type, then a
        // title that starts with the type.
        val picked = Photo(mutableListOf(plainPage()), "文档扫描", "文档扫描20260101000000")
        // receiveResult calls the camera's onActivityResult with 701, as if the picker had
        // finished.
        shadowOf(activity).receiveResult(pick.intent, 701, Intent().putExtra("photos", picked))
        val started = activity.nextStarted()
        assertEquals(ScanActivity::class.java.name, started.intent.component!!.className)
        assertEquals(998, started.requestCode)
        assertEquals(picked.paths, started.photo().paths)
    }

    // job 10: camera denied -> the denied dialog -> the app's settings
    @Test
    fun deniedCameraShowsTheDeniedDialogThenAppSettings() {
        val activity = start({ putExtra("contentType", 0) }, grantCamera = false)
        // Without the permission, the shutter first shows an explanation dialog; confirming it
        // requests the permission.
        tap(activity.view(R.id.take_photo_button))
        val intro = ShadowDialog.getLatestDialog()
        assertEquals("相机权限说明", intro.findViewById<TextView>(R.id.tv_title).text.toString())
        intro.findViewById<View>(R.id.tv_confirm).performClick()

        // Robolectric records the request instead of prompting, so the test answers it by calling
        // onRequestPermissionsResult itself.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)
        )
        shadowOf(Looper.getMainLooper()).idle()
        val denied = ShadowDialog.getLatestDialog()
        assertTrue(denied.isShowing)
        assertEquals("权限未开启", denied.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("去设置", denied.findViewById<TextView>(R.id.tv_confirm).text.toString())
        denied.findViewById<View>(R.id.tv_confirm).performClick()

        // The settings intent matches PermissionUtil.openAppSettings: the details action, a
        // package URI and request code 799.
        val settings = activity.nextStarted()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
        assertEquals("package:" + app.packageName, settings.intent.dataString)
        assertEquals(799, settings.requestCode)
    }

    // camera allowed in the system settings while the screen was away: the shutter starts the camera, then shoots
    @Test
    fun cameraAllowedInTheSettingsMeanwhileStartsOnTheShutter() {
        cameraSees(plainPage())
        val activity = start({ putExtra("contentType", 0) }, grantCamera = false)
        // Granting after start stands for the user allowing access in settings; pause then resume
        // brings the screen back.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        controller!!.pause().resume()
        tap(activity.view(R.id.rb_take_more))
        // Only the second press, inside shoot, is expected to bring the count to 1.
        tap(activity.view(R.id.take_photo_button))
        activity.shoot(1)
    }

    // job 10: storage denied -> the denied dialog -> the app's settings. The album checks storage
    // only below Android 11 (from 11 on it opens the picker at once), so SDK_INT says Android 10 here.
    @Test
    fun deniedStorageShowsTheDeniedDialogThenAppSettings() {
        val activity = start({ putExtra("contentType", 0) })
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // SDK_INT is saved here and restored in finally, because the static field outlives this
        // test.
        val sdk = Build.VERSION.SDK_INT
        // On Android 10 (Q) the album checks the legacy storage permissions, which were denied
        // above.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.Q)
        try {
            tap(activity.view(R.id.album_button))
            val intro = ShadowDialog.getLatestDialog()
            assertEquals("存储权限说明", intro.findViewById<TextView>(R.id.tv_title).text.toString())
            intro.findViewById<View>(R.id.tv_confirm).performClick()

            val request = shadowOf(activity).lastRequestedPermission
            activity.onRequestPermissionsResult(
                request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
            )
            shadowOf(Looper.getMainLooper()).idle()
            val denied = ShadowDialog.getLatestDialog()
            assertTrue(denied.isShowing)
            assertTrue(denied.findViewById<TextView>(R.id.tv_message).text.startsWith("存储权限已被拒绝"))
            denied.findViewById<View>(R.id.tv_confirm).performClick()

            val settings = activity.nextStarted()
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
            assertEquals(799, settings.requestCode)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}
