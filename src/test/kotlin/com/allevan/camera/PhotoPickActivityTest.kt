/*
 * Robolectric tests of PhotoPickActivity against a content provider of their own. setUp writes
 * three one-colour PNGs into the cache and registers GalleryProvider under the MediaStore
 * authority, so the picker's image query returns exactly those paths. Each test starts the picker
 * with its extras, selects items by clicking each holder's select view, and reads the selection
 * back from the adapter. It then waits for the picker to finish with result code 701 and a Photo
 * extra. File contents are compared byte for byte to show that the returned paths are copies in
 * app storage.
 */
package com.allevan.camera

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.jj.scan.farahead.R
import com.rwkakh.uyetsks.PhotoAdapter2
import com.vsarqrqw.yetelkskhd.Photo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoPickActivityTest {

    /** The device's media store as the picker queries it: one row per image, its file path in DATA. */
    class GalleryProvider : ContentProvider() {
        /**
         * Nothing to set up, because setUp fills images before the picker queries.
         */
        override fun onCreate() = true
        /**
         * Ignores the projection, selection and order: every query returns all images in list
         * order, under the single DATA column.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
            val cursor = MatrixCursor(arrayOf(MediaStore.Images.Media.DATA))
            images.forEach { cursor.addRow(arrayOf<Any>(it)) }
            return cursor
        }
        override fun getType(uri: Uri): String? = null
        /**
         * Writes are refused: insert returns null, and delete and update report zero rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

        companion object {
            /**
             * Kept in the companion because Robolectric creates the provider instance itself;
             * setUp clears it so earlier tests leave nothing behind.
             */
            val images = mutableListOf<String>()
        }
    }

    /**
     * Paths of the images setUp wrote, indexed as the picker lists them.
     */
    private lateinit var gallery: List<String>

    @Before
    fun setUp() {
        // Red, green and blue images saved as gallery/IMG_0.png to IMG_2.png; the distinct colours
        // make each file's bytes unique for the copy checks.
        gallery = listOf(Color.RED, Color.GREEN, Color.BLUE).mapIndexed { i, color ->
            val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            writePng("gallery/IMG_$i.png", bitmap)
        }
        GalleryProvider.images.clear()
        GalleryProvider.images.addAll(gallery)
        // Registering under MediaStore.AUTHORITY routes the picker's media queries to
        // GalleryProvider.
        Robolectric.setupContentProvider(GalleryProvider::class.java, MediaStore.AUTHORITY)
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun start(extras: Intent.() -> Unit): PhotoPickActivity {
        val app = ApplicationProvider.getApplicationContext<Context>()
        val activity = Robolectric.buildActivity(PhotoPickActivity::class.java, Intent(app, PhotoPickActivity::class.java).apply(extras))
            .setup().get()
        // 100 ms of looper time lets the picker's startup load run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return activity
    }

    private fun PhotoPickActivity.select(position: Int) {
        val list = findViewById<RecyclerView>(R.id.rv_photo_album)
        // The holder must be laid out for findViewHolderForAdapterPosition to return it; !! fails
        // the test otherwise.
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.iv_select).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun PhotoPickActivity.chosen() =
        (findViewById<RecyclerView>(R.id.rv_photo_album).adapter as PhotoAdapter2).data.map { it.isChoose }

    private fun PhotoPickActivity.returned(): Photo {
        // The picker finishing is the sign it is done, and 701 is the result code it sets
        // alongside the Photo.
        idleUntil("the picker returned") { isFinishing }
        assertEquals(701, shadowOf(this).resultCode)
        return shadowOf(this).resultIntent.getParcelableExtra("photos")!!
    }

    // job 6: the album lists the media store's images, caps the selection with a toast, and
    // returns copies in app storage as a Photo with 701; nothing selected says 请选择图片
    @Test
    fun picksUpToTheCapAndReturnsCopiesWith701() {
        // a returning camera session with room for two more pages
        val activity = start { putExtra("contentType", 0); putExtra("isagin", 2); putExtra("isSelectorqNumber", 2) }
        // All three media rows are listed, whatever the selection cap.
        assertEquals(3, findList(activity).adapter!!.itemCount)

        // Next with nothing selected shows a toast and sets no result, so the result stays
        // RESULT_CANCELED.
        tap(activity.findViewById(R.id.tv_next_step))
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)

        // With a cap of 2 from isSelectorqNumber, items 0 and 2 are taken, and the third pick,
        // item 1, is refused with a toast.
        activity.select(0)
        activity.select(2)
        activity.select(1)
        assertEquals("最多支持选择2张", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(true, false, true), activity.chosen())
        assertEquals("已选择图片2张", activity.findViewById<TextView>(R.id.tv_selector_number).text.toString())

        tap(activity.findViewById(R.id.tv_next_step))
        val photo = activity.returned()
        assertEquals("文档扫描", photo.type)
        assertTrue(photo.title.startsWith("文档扫描"))
        assertEquals(2, photo.paths.size)
        // The copies come back in the order 0 then 2; each lies under filesDir and has the same
        // bytes as its source.
        listOf(gallery[0], gallery[2]).zip(photo.paths).forEach { (original, copy) ->
            assertTrue(copy.startsWith(activity.filesDir.absolutePath))
            assertTrue(File(original).readBytes().contentEquals(File(copy).readBytes()))
        }
    }

    // job 6: QR (and 3, 5, 7, 8) take one image: a second tap moves the selection
    @Test
    fun qrModeKeepsASingleSelection() {
        // contentType 4 allows a single image, so selecting item 1 clears item 0.
        val activity = start { putExtra("contentType", 4) }
        activity.select(0)
        activity.select(1)
        assertEquals(listOf(false, true, false), activity.chosen())
        assertEquals("已选择图片1张", activity.findViewById<TextView>(R.id.tv_selector_number).text.toString())

        tap(activity.findViewById(R.id.tv_next_step))
        val photo = activity.returned()
        assertEquals("二维码扫描", photo.type)
        assertEquals(1, photo.paths.size)
        assertTrue(File(gallery[1]).readBytes().contentEquals(File(photo.paths[0]).readBytes()))
    }

    private fun findList(activity: PhotoPickActivity) = activity.findViewById<RecyclerView>(R.id.rv_photo_album)
}
