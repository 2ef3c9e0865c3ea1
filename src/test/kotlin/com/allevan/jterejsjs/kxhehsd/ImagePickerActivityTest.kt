/*
 * Drives the image picker end to end under Robolectric. A fake media store supplies one gallery
 * photo, and a local API server applies the chosen effect. Each test opens the picker with a type
 * extra, selects a cell and follows the activity the picker starts. The provider, server and photo
 * path are shared through fields. setUp inserts the photo before any picker opens, so the grid can
 * find it when it loads. openEffect checks the handoff to the size-select screen and waits for the
 * save, and tearDown stops the server and Koin so the next test starts fresh.
 */
package com.allevan.jterejsjs.kxhehsd

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.allevan.camera.idleUntil
import com.allevan.camera.writePng
import com.allevan.jterejsjs.kxhehsd.functionaldisplay.SizeSelectActivity
import com.app.photo.ui.picker.CameraActivity
import com.app.photo.ui.picker.ImageItem
import com.app.photo.ui.picker.ImagePickerActivity
import com.common.lib.view.dialog.AgeDialog
import com.jj.scan.farahead.R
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.ApiServer
import startApiServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImagePickerActivityTest {

    /** The device's media store: rows inserted through the ContentResolver, listed with their file path in DATA. */
    class MediaProvider : ContentProvider() {
        /**
         * Paths in insertion order. A row's _ID is its index plus one, so the id returned by
         * insert and the one reported by query always agree.
         */
        val images = mutableListOf<String>()
        override fun onCreate() = true
        /**
         * Ignores projection, selection and sort order and returns every stored path, so callers
         * always get all rows with only the _ID and DATA columns.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
            val cursor = MatrixCursor(arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA))
            images.forEachIndexed { i, path -> cursor.addRow(arrayOf<Any>(i + 1, path)) }
            return cursor
        }
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // A null ContentValues throws here. The new row's id is the list size after the add,
            // e.g. 1 for the first photo.
            images.add(values!!.getAsString(MediaStore.Images.Media.DATA))
            return ContentUris.withAppendedId(uri, images.size.toLong())
        }
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
    }

    private lateinit var media: MediaProvider
    private lateinit var server: ApiServer
    private lateinit var photo: String

    @Before
    fun setUp() {
        // Registered under the MediaStore authority, so MediaStore.Images URIs the app resolves
        // land in this provider.
        media = Robolectric.setupContentProvider(MediaProvider::class.java, MediaStore.AUTHORITY)
        server = startApiServer()
        // a 40x30 red picture in the gallery
        photo = writePng("gallery/IMG_1.png", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) })
        // Goes through the ContentResolver rather than adding to media.images directly, so the
        // gallery is filled by the provider's own insert path.
        ApplicationProvider.getApplicationContext<Context>().contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put(MediaStore.Images.Media.DATA, photo) })
    }

    @After
    fun tearDown() {
        server.stop()
        clearLastTap()
        stopKoin()
    }

    /**
     * Starts the picker with the given type and camera-to-gallery off. It then advances the main
     * looper 100 ms so work posted during creation has run before the test reads the grid.
     */
    private fun openPicker(type: Int): ImagePickerActivity {
        val app = ApplicationProvider.getApplicationContext<Context>()
        val activity = Robolectric.buildActivity(ImagePickerActivity::class.java,
            Intent(app, ImagePickerActivity::class.java).putExtra("type", type).putExtra("isCameraToGallery", false)).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return activity
    }

    /**
     * Works only for positions the RecyclerView has laid out, and the !! fails otherwise. Position
     * 0 is the camera cell and 1 the gallery photo, as the item list ["", taken, photo] in the
     * camera test shows.
     */
    private fun ImagePickerActivity.cell(position: Int): View =
        findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(position)!!.itemView

    /** Opens the screen the picker started and waits until it has shown and saved the server's image. */
    private fun openEffect(picker: ImagePickerActivity): SizeSelectActivity {
        // The picker must finish itself when handing off. The started intent is then replayed into
        // a real SizeSelectActivity so that screen's own loading and saving run.
        assertTrue(picker.isFinishing)
        val next = shadowOf(picker).nextStartedActivity
        assertEquals(SizeSelectActivity::class.java.name, next.component!!.className)
        val effect = Robolectric.buildActivity(SizeSelectActivity::class.java, next).setup().get()
        val status = effect.findViewById<TextView>(R.id.tv_status)
        // Everything the caller reads afterwards depends on the status text having reached the
        // saved message, so the bitmap and media rows are final.
        idleUntil("the result was saved") { status.text.toString() == "已保存到相册" }
        return effect
    }

    // job 3: pick a gallery image, next → the effect screen shows the server's image (22 inverts it) and saves it to the gallery
    @Test
    fun pickedImageGoesThroughTheEffectAndIsSaved() {
        // Two items: the camera cell plus the single gallery photo. Tapping next with nothing
        // selected only shows a toast.
        val picker = openPicker(22)
        assertEquals(2, picker.getImageAdapter()!!.itemCount)
        tapOnce(picker.findViewById(R.id.tv_sure))
        assertEquals("未选择照片", ShadowToast.getTextOfLatestToast())

        picker.cell(1).performClick()
        assertEquals(listOf(photo), picker.getSelectedPaths())
        tapOnce(picker.findViewById(R.id.tv_sure))

        val effect = openEffect(picker)
        val shown = (effect.findViewById<ImageView>(R.id.iv_result).drawable as BitmapDrawable).bitmap
        assertEquals(40, shown.width)
        // Type 22 turns red (255,0,0) into cyan (0,255,255), and the 40-pixel width shows the
        // image kept its size.
        assertEquals(Color.CYAN, shown.getPixel(5, 5))
        // Exactly one effect request reached the server. The type is sent as a string, and
        // target_age is 0 because no age was chosen.
        assertEquals(mapOf("type" to "22", "target_age" to "0"), server.effects.single())

        val saved = media.images.last()
        // The saved copy is a new file, not the original path. Decoding it gives the same cyan
        // pixel, so the effect output itself was written.
        assertTrue(saved != photo && File(saved).exists())
        assertEquals(Color.CYAN, BitmapFactory.decodeFile(saved).getPixel(5, 5))
    }

    // job 3, type 4: the age chosen in the dialog reaches the server
    @Test
    fun chosenAgeReachesTheServer() {
        val picker = openPicker(4)
        picker.cell(1).performClick()
        tapOnce(picker.findViewById(R.id.tv_sure))
        // For type 4 the next button opens AgeDialog, and the picker hands off only after confirm.
        val dialog = ShadowDialog.getLatestDialog() as AgeDialog
        dialog.findViewById<NumberPicker>(R.id.np_age).value = 60
        dialog.findViewById<TextView>(R.id.tv_confirm).performClick()

        val effect = openEffect(picker)
        assertEquals(mapOf("type" to "4", "target_age" to "60"), server.effects.single())
        val shown = (effect.findViewById<ImageView>(R.id.iv_result).drawable as BitmapDrawable).bitmap
        // red turned 60% of the way to its grey
        val grey = 255 * 299 / 1000
        // grey is 255*299/1000 = 76. Red moves from 255 by (76-255)*60/100 = -107 (Kotlin division
        // truncates toward zero) to 148, and green and blue go to 76*60/100 = 45, so the expected
        // pixel is rgb(148, 45, 45).
        assertEquals(Color.rgb(255 + (grey - 255) * 60 / 100, grey * 60 / 100, grey * 60 / 100), shown.getPixel(5, 5))
    }

    // job 4: the camera cell opens the picker's camera; its photo is added to the grid and selected
    @Test
    fun cameraPhotoIsAddedAndSelected() {
        // Granted up front so tapping the camera cell can start CameraActivity straight away.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        val picker = openPicker(6)
        picker.cell(0).performClick()
        val request = shadowOf(picker).nextStartedActivityForResult
        assertEquals(CameraActivity::class.java.name, request.intent.component!!.className)

        // The request's intent is replayed into a real CameraActivity, and idling runs its setup
        // before the shutter view is clicked.
        val camera = Robolectric.buildActivity(CameraActivity::class.java, request.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        camera.findViewById<View>(R.id.iv_take).performClick()
        idleUntil("the camera returned") { camera.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        val taken = shadowOf(camera).resultIntent.getStringExtra("imageUri")!!
        assertTrue(BitmapFactory.decodeFile(taken) != null)

        // Feeds the camera's result back to the picker under the original request. One second of
        // idling lets the grid update.
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(camera).resultIntent)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val items = picker.getImageAdapter()!!.data
        // The new photo goes right after the camera cell and ahead of the gallery photo. It
        // becomes the only selection, and the next button shows its label.
        assertEquals(listOf("", taken, photo), items.map(ImageItem::getUrl))
        assertEquals(listOf(taken), picker.getSelectedPaths())
        assertEquals("下一步", picker.findViewById<TextView>(R.id.tv_sure).text.toString())
    }
}
