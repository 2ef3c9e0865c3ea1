/*
 * Exercises the screen for one saved multi-page document against the RecognitionViewModel taken
 * from Koin. setUp writes three solid-colour 60x80 JPEG pages, stores a record for them through
 * the view model and keeps its row id. open() then starts the screen with a Photo of those pages
 * and that id, and waits until the record is loaded. tap steps past the click debounce, and
 * waitFor polls until background work has posted its result. storedPaths reads the record back so
 * assertions check what was persisted, not only what the screen shows; stopKoin in tearDown drops
 * the graph so the next test gets a fresh one.
 */
package com.allevan.photo.detail

import android.app.Activity
import android.app.AppOpsManager
import android.app.Application
import android.content.ContentUris
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.database.bean.PhotoDaoBean
import await
import com.allevan.camera.CameraActivity
import com.allevan.camera.ScanActivity
import com.app.ui.RecognitionViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jj.scan.farahead.R
import com.vsarqrqw.yetelkskhd.Photo
import common.utils.kit.ClickUtils
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.junit.Assert.assertFalse
import com.velvatra.folderpicker.FileActionDialog
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoDetailActivityTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var viewModel: RecognitionViewModel
    /**
     * Absolute paths of the three pages, red, green and blue in that order; later assertions
     * compare against this order.
     */
    private lateinit var pages: List<String>
    /**
     * Row id of the inserted record. It is set in setUp and passed to the screen as the id extra.
     */
    private var rowId = 0
    /**
     * Kept so a test can recreate the same activity.
     */
    private lateinit var controller: ActivityController<PhotoDetailActivity>
    private val fileId = 1_700_000_000_000L

    @Before
    fun setUp() {
        // ClickUtils keeps the last click time in a static field across tests
        ClickUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(ClickUtils, 0L)
        // Environment.isExternalStorageManager() reads the first external volume
        ShadowEnvironment.addExternalDir("storage")
        viewModel = GlobalContext.get().koin.get()
        pages = listOf(Color.RED, Color.GREEN, Color.BLUE).mapIndexed { i, color -> page("page$i.jpg", color) }
        // The record mirrors the pages: pathsJson is the JSON array of the three paths, and fileId
        // also serves as the modified time.
        val record = PhotoDaoBean().apply {
            name = "文档扫描2024"
            type = 0
            pathsJson = Gson().toJson(pages)
            fileId = this@PhotoDetailActivityTest.fileId
            modifiedTime = fileId
        }
        viewModel.insertFile(record, "save_id_insert")
        // The row id from the insert is what open() and storedPaths address.
        rowId = await(viewModel.insertedRowId)!!.toInt()
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun page(name: String, color: Int): String {
        // Solid colours make each page distinguishable. The JPEG is written to the app's files
        // directory under the given name, replacing any earlier file of that name.
        val bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        val file = File(app.filesDir, name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.absolutePath
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(what: String, condition: () -> Boolean) {
        // Polls for up to ten seconds of wall-clock time, idling the main looper between checks so
        // results posted from other threads are delivered. The final assertTrue fails with the
        // given label if the condition still does not hold.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(5)
        }
        assertTrue(what, condition())
    }

    // ClickUtils ignores a second click within 500 ms of the clock
    private fun tap(activity: Activity, id: Int) {
        // Advancing the looper clock one second before each click puts it outside that window, so
        // back-to-back taps in one test all count. Idling afterwards runs the click's posted work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /** Opens the screen as the document list does: the Photo of the record and its row id. */
    private fun open(): PhotoDetailActivity {
        // The Photo gets a copy of the page list, so changes the screen makes to its list leave
        // the test's pages untouched.
        val photo = Photo(pages.toMutableList(), "文档扫描", "文档扫描2024", "", 0, fileId)
        val intent = Intent(app, PhotoDetailActivity::class.java).putExtra("photos", photo).putExtra("id", rowId)
        controller = Robolectric.buildActivity(PhotoDetailActivity::class.java, intent).setup()
        val activity = controller.get()
        // The screen loads its record by id on creation, so tests must not act before queriedFile
        // is set.
        waitFor("record loaded") { activity.viewModel.queriedFile.value != null }
        return activity
    }

    private fun storedPaths(): List<String> {
        // Re-queries by row id so the result reflects the database after the screen's save, then
        // parses pathsJson back into a list.
        viewModel.queryFile(rowId)
        val json = await(viewModel.queriedFile)!!.pathsJson
        return Gson().fromJson(json, object : TypeToken<List<String>>() {}.type)
    }

    private fun waitSaved(activity: PhotoDetailActivity, key: String) =
        waitFor("saved: $key") { activity.viewModel.currentFileKey.value == key }

    private fun chooseList(activity: PhotoDetailActivity): RecyclerView {
        val list = activity.findViewById<RecyclerView>(R.id.ry_photo_choose)
        // Measuring and laying out at a fixed 1080x1920 creates view holders for the visible
        // positions. Without a layout, findViewHolderForAdapterPosition returns null and the !! in
        // choose fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list
    }

    private fun choose(activity: PhotoDetailActivity, position: Int) {
        // Clicks the item's choose toggle, not the item itself; calling again on the same position
        // unchooses it.
        chooseList(activity).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.iv_choose).performClick()
        idle()
    }

    private fun title(activity: Activity) = activity.findViewById<TextView>(R.id.tv_title).text.toString()

    /** The share button opens FileActionDialog; returns its view once it is shown. */
    private fun openFileActions(activity: PhotoDetailActivity): View {
        tap(activity, R.id.tv_share)
        // The dialog is a fragment whose view exists only after its transaction runs, so the test
        // waits instead of reading it right after the tap.
        waitFor("file action dialog shown") { activity.optionsPopup?.view != null }
        return activity.optionsPopup!!.requireView()
    }

    // the system recreates the screen with the share dialog open: the dialog comes back and closes
    @Test
    fun fileActionsComeBackWhenTheScreenIsRecreated() {
        openFileActions(open())
        // After recreate the FragmentManager restores the dialog on the new activity. single()
        // fails if it was lost or duplicated, and its close button must then remove it.
        val restored = controller.recreate().get().supportFragmentManager.fragments.filterIsInstance<FileActionDialog>().single()
        restored.requireView().findViewById<View>(R.id.iv_close).performClick()
        idle()
        assertFalse(restored.isAdded)
    }

    @Test
    fun batchModeCountsTheChosenPagesAndSelectsAll() {
        val activity = open()
        // The first tap enters batch mode: the choose list shows, the bottom bar hides and the
        // title counts zero chosen.
        tap(activity, R.id.tv_right)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ry_photo_choose).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ly_buttom).visibility)
        assertEquals("已选择0项", title(activity))

        // Choosing pages 0 and 2 gives a count of 2. Choosing 0 again unchooses it, leaving 1.
        choose(activity, 0)
        choose(activity, 2)
        assertEquals("已选择图片2张", title(activity))
        choose(activity, 0)
        assertEquals("已选择图片1张", title(activity))

        // A second tap on the right button in batch mode chooses all three pages, and the title
        // switches to the all-items form.
        tap(activity, R.id.tv_right)
        assertEquals("已选择3项", title(activity))
        assertTrue(activity.childAdapter.data.all { it.isChoose })
    }

    @Test
    fun deleteRemovesTheChosenPagesAndSavesTheRecord() {
        val activity = open()
        tap(activity, R.id.tv_right)
        choose(activity, 1)
        // Deleting page 1 (green) leaves red and blue. The screen's photo, its photoAdapter and
        // the stored record must all agree, and the screen leaves batch mode with the original
        // title back.
        tap(activity, R.id.tv_delete)
        waitSaved(activity, "complate_update_images")

        val left = listOf(pages[0], pages[2])
        assertEquals(left, activity.photo!!.paths)
        assertEquals(left, activity.photoAdapter.data)
        assertEquals(left, storedPaths())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ly_buttom).visibility)
        assertEquals("文档扫描2024", title(activity))
    }

    @Test
    fun pagesFromTheCameraAreAppendedAndSavedUpToTwenty() {
        val activity = open()
        tap(activity, R.id.tv_add)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CameraActivity::class.java.name, started.intent.component!!.className)
        // Request 600 with isSelectorqNumber 17, which is the 20-page limit minus the three pages
        // already present.
        assertEquals(600, started.requestCode)
        assertEquals(2, started.intent.getIntExtra("isagin", 0))
        assertEquals(17, started.intent.getIntExtra("isSelectorqNumber", 0))

        val extra = page("extra.jpg", Color.YELLOW)
        // Result code 601 carries the new pages in a Photo under photos. They are appended after
        // the existing pages and saved.
        shadowOf(activity).receiveResult(started.intent, 601, Intent().putExtra("photos", Photo(mutableListOf(extra))))
        waitSaved(activity, "complate_update_images")
        assertEquals(pages + extra, storedPaths())
        assertEquals(4, activity.photoAdapter.data.size)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_add).visibility)

        // 16 more pages make 20: the add button hides
        val more = (0 until 16).map { page("more$it.jpg", Color.GRAY) }
        tap(activity, R.id.tv_add)
        val again = shadowOf(activity).nextStartedActivityForResult
        // With four pages the camera is offered 20 - 4 = 16. Adding all 16 reaches 20, the record
        // holds 20 paths and the add button hides.
        assertEquals(16, again.intent.getIntExtra("isSelectorqNumber", 0))
        shadowOf(activity).receiveResult(again.intent, 601, Intent().putExtra("photos", Photo(more.toMutableList())))
        waitSaved(activity, "complate_update_images")
        assertEquals(20, storedPaths().size)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_add).visibility)
    }

    @Test
    fun editOpensTheScanScreenAndItsResultReplacesThePages() {
        val activity = open()
        tap(activity, R.id.tv_edit)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ScanActivity::class.java.name, started.intent.component!!.className)
        // The scan screen gets request 1008, isEdit true and the current pages in order.
        assertEquals(1008, started.requestCode)
        assertTrue(started.intent.getBooleanExtra("isEdit", false))
        assertEquals(pages, started.intent.getParcelableExtra<Photo>("photos")!!.paths)

        val edited = page("edited.jpg", Color.CYAN)
        // Result 1009 replaces the pages outright rather than appending: two pages, the new cyan
        // one followed by the old first page.
        shadowOf(activity).receiveResult(started.intent, 1009, Intent().putExtra("photos", Photo(mutableListOf(edited, pages[0]))))
        waitSaved(activity, "complate_update_images")
        assertEquals(listOf(edited, pages[0]), activity.photoAdapter.data)
        assertEquals(listOf(edited, pages[0]), storedPaths())
    }

    @Test
    fun renameChangesTheTitleAndTheRecord() {
        val activity = open()
        val dialogView = openFileActions(activity)
        // Tapping the dialog's title opens the text input dialog, and confirming it stores the new
        // name.
        dialogView.findViewById<View>(R.id.tv_title).performClick()
        val input = ShadowDialog.getLatestDialog()
        input.findViewById<EditText>(R.id.et_content).setText("合同")
        input.findViewById<View>(R.id.tv_confirm).performClick()
        waitSaved(activity, "complate_update_name")

        // The new name shows in the title, on the screen's photo and in the database row.
        assertEquals("合同", title(activity))
        assertEquals("合同", activity.photo!!.title)
        viewModel.queryFile(rowId)
        assertEquals("合同", await(viewModel.queriedFile)!!.name)
    }

    @Test
    fun saveAsPdfWritesOnePagePerImage() {
        val activity = open()
        openFileActions(activity).findViewById<View>(R.id.tv_save_ben).performClick()
        idle()

        // The PDF goes into a folder named after the app in external storage, and single()
        // requires exactly one PDF there.
        val dir = File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name))
        val pdf = dir.listFiles { f -> f.name.endsWith(".pdf") }!!.single()
        // ISO-8859-1 maps every byte to one char, so binary stream data cannot break decoding and
        // the PDF markers can be searched as text.
        val text = String(pdf.readBytes(), Charsets.ISO_8859_1)
        assertTrue(text.startsWith("%PDF"))
        // Counts page objects only: (?!s) excludes the /Type /Pages tree node, so three matches
        // means one page per image.
        assertEquals(3, Regex("/Type\\s*/Page(?!s)").findAll(text).count())
        assertEquals("保存本地成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun saveToTheAlbumCopiesEveryPageOnceAllFilesAccessIsGranted() {
        val appOps = shadowOf(app.getSystemService(AppOpsManager::class.java))
        // MODE_IGNORED leaves the app without all-files access when the save is first tried.
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_IGNORED)
        val activity = open()
        val dialogView = openFileActions(activity)
        dialogView.findViewById<View>(R.id.tv_photo).performClick()
        assertEquals(View.VISIBLE, dialogView.findViewById<View>(R.id.tv_save_album).visibility)
        dialogView.findViewById<View>(R.id.tv_save_album).performClick()
        idle()

        // no all-files access yet: the settings page opens for 1001; granted there, the save resumes
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.action)
        assertEquals(1001, settings.requestCode)
        // Access is granted before the result is delivered, so the resumed save passes its check
        // and writes the images.
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null)
        idle()

        val resolver = app.contentResolver
        val album = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.RELATIVE_PATH)
        // Sorted by display name so row i can be compared with page i. Each row yields its id and
        // relative path.
        val saved = resolver.query(album, projection, null, null, MediaStore.Images.Media.DISPLAY_NAME)!!.use { c ->
            generateSequence { if (c.moveToNext()) c.getLong(0) to c.getString(1) else null }.toList()
        }
        assertEquals(3, saved.size)
        saved.forEachIndexed { i, (id, relativePath) ->
            assertEquals("Pictures/" + app.getString(R.string.app_name), relativePath.trimEnd('/'))
            val bytes = resolver.openInputStream(ContentUris.withAppendedId(album, id))!!.use { it.readBytes() }
            // Byte-for-byte equality shows each page was copied unchanged, not re-encoded.
            assertArrayEquals(File(pages[i]).readBytes(), bytes)
        }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareHandsEveryPageToTheChooser() {
        val activity = open()
        openFileActions(activity).findViewById<View>(R.id.tv_more).performClick()
        idle()

        // Sharing starts a chooser that wraps one ACTION_SEND_MULTIPLE intent, whose streams are
        // file URIs of the pages in page order.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
        assertNotNull(send)
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send!!.action)
        assertEquals(pages.map { Uri.fromFile(File(it)) }, send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM))
    }
}
