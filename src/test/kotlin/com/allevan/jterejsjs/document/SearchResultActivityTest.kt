/*
 * Checks that a search keyword reaches documents nested at any depth and that result rows open,
 * rename, share and delete against the right stored records. Records are inserted through the
 * RecognitionViewModel from Koin before the activity starts, and stored() re-queries them to see
 * what actually changed. Nested entries are kept as Gson JSON in a folder's childrenJson, so every
 * change inside a folder is checked on the top-level record. waitUntil() pumps the main looper
 * until the asynchronous database work shows its result.
 */
package com.allevan.jterejsjs.document

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.database.bean.PhotoDaoBean
import await
import com.allevan.photo.detail.PhotoDetailActivity
import com.app.ui.RecognitionViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jj.scan.farahead.R
import com.vsarqrqw.yetelkskhd.Photo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SearchResultActivityTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val looper get() = shadowOf(Looper.getMainLooper())

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Each document gets one real 1-byte page file named after it, so sharing yields a known path.
     */
    private fun doc(name: String, fileId: Long, depth: Int = 0) = PhotoDaoBean().apply {
        this.name = name
        this.fileId = fileId
        this.depth = depth
        pathsJson = Gson().toJson(listOf(File(app.filesDir, "$name.jpg").apply { writeBytes(byteArrayOf(1)) }.path))
    }

    private fun folder(name: String, fileId: Long, depth: Int, children: List<PhotoDaoBean>) = PhotoDaoBean().apply {
        this.name = name
        this.fileId = fileId
        this.depth = depth
        isFolder = true
        childrenJson = Gson().toJson(children)
    }

    /**
     * Returns the new row id once the insert has landed, which tests compare with the id the
     * detail screen receives.
     */
    private fun insert(bean: PhotoDaoBean): Int {
        val viewModel = GlobalContext.get().koin.get<RecognitionViewModel>()
        viewModel.insertFile(bean, "save_id_insert")
        return await(viewModel.insertedRowId)!!.toInt()
    }

    private fun stored(): List<PhotoDaoBean> {
        val viewModel = GlobalContext.get().koin.get<RecognitionViewModel>()
        viewModel.queryFileList()
        return await(viewModel.photoFileList)!!
    }

    /**
     * No empty check is needed, since every folder here is built with a children list.
     */
    private fun children(record: PhotoDaoBean): List<PhotoDaoBean> =
        Gson().fromJson(record.childrenJson, object : TypeToken<List<PhotoDaoBean>>() {}.type)

    private fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            looper.idle()
            Thread.sleep(5)
        }
        assertTrue(what, condition())
    }

    private fun click(view: View) {
        view.performClick()
        looper.idle()
    }

    @Test
    fun aKeywordFindsDocumentsThreeLevelsDeepAndTheResultsOpenRenameShareAndDelete() {
        insert(doc("合同甲", 1_000))
        insert(doc("发票", 2_000))
        // Layout: 合同甲 and 发票 at the top, and folder A holding 合同乙 plus folder B, which holds 合同丙
        // at depth 2.
        val folderId = insert(folder("A", 3_000, 0, listOf(
            doc("合同乙", 4_000, depth = 1),
            folder("B", 5_000, 1, listOf(doc("合同丙", 6_000, depth = 2)))
        )))

        val activity = Robolectric.buildActivity(SearchResultActivity::class.java,
            Intent(app, SearchResultActivity::class.java).putExtra("keyword", "合同")).setup().get()
        // 合同 matches one name at each of three levels, and 发票 does not match.
        waitUntil("the search results") { activity.items.size == 3 }
        assertEquals(setOf("合同甲", "合同乙", "合同丙"), activity.items.map { it.name }.toSet())

        val search = activity.findViewById<EditText>(R.id.et_search_content)
        search.setText("  ")
        // A whitespace-only keyword is treated as empty and refused with a toast.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast())

        val list = activity.findViewById<RecyclerView>(R.id.rv_document)
        // Scrolls the row into view first, because unbound rows have no view holder.
        fun row(name: String): View {
            val position = activity.items.indexOfFirst { it.name == name }
            list.scrollToPosition(position)
            looper.idleFor(Duration.ofMillis(20))
            return list.findViewHolderForAdapterPosition(position)!!.itemView
        }

        // open: a nested document opens the detail screen with its top-level record's id
        click(row("合同丙"))
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(PhotoDetailActivity::class.java.name, detail.component!!.className)
        // The intent carries the top-level record's id, here folder A's, while the photo title
        // names the nested document.
        assertEquals(folderId, detail.getIntExtra("id", 0))
        assertEquals("合同丙", detail.getParcelableExtra<Photo>("photos")!!.title)

        // rename a document inside folder A
        click(row("合同乙").findViewById(R.id.iv_selected_item))
        click(activity.findViewById(R.id.tv_rename))
        val renameDialog = ShadowDialog.getLatestDialog()
        renameDialog.findViewById<EditText>(R.id.et_content).setText("合同乙改")
        click(renameDialog.findViewById<TextView>(R.id.tv_confirm))
        // The rename is stored in folder A's childrenJson.
        waitUntil("the nested document renamed") { children(stored().first { it.isFolder }).any { it.name == "合同乙改" } }

        // share a top-level document's page
        click(row("合同甲").findViewById(R.id.iv_selected_item))
        click(activity.findViewById(R.id.tv_share))
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Only the page of the selected document is sent.
        assertEquals(listOf(File(app.filesDir, "合同甲.jpg").path), send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.map { it.path })

        // delete the document two levels down
        click(row("合同丙").findViewById(R.id.iv_selected_item))
        click(activity.findViewById(R.id.tv_delete))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm))
        waitUntil("the deep document deleted") {
            val b = children(stored().first { it.isFolder }).first { it.name == "B" }
            // Removing B's only entry leaves Gson's empty array "[]" as its childrenJson.
            b.childrenJson == "[]"
        }
        // The results drop the deleted entry, and 合同乙 shows under its new name.
        assertEquals(setOf("合同甲", "合同乙改"), activity.items.map { it.name }.toSet())
        // The three top-level records remain; only nested content changed.
        assertEquals(3, stored().size)

        // a new search is what a pull to refresh searches again
        search.setText("发票")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil("the new search") { activity.items.map { it.name } == listOf("发票") }
        // The refresh repeats the current keyword, 发票, so after 300 ms of pumping the results are
        // unchanged.
        activity.onRefresh(activity.findViewById(R.id.sry_content))
        val end = System.currentTimeMillis() + 300
        while (System.currentTimeMillis() < end) looper.idle()
        assertEquals(listOf("发票"), activity.items.map { it.name })
    }
}
