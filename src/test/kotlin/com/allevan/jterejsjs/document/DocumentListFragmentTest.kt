/*
 * Exercises the document list tab as MainActivity hosts it, against records stored and read back
 * through the Koin-provided RecognitionViewModel. A folder is a record whose childrenJson holds
 * its nested beans as Gson JSON, with depth marking the level, so a change inside a folder shows
 * up as a rewrite of the top-level record. Tests insert records first, then call openList(), then
 * drive rows found by row(). Database work lands asynchronously, so each check either pumps the
 * main looper for a fixed time in settle() or polls in waitUntil(). ClickUtils' static last-tap
 * time is reset before each test and before each repeated tap.
 */
package com.allevan.jterejsjs.document

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.database.bean.PhotoDaoBean
import await
import com.allevan.jterejsjs.MainActivity
import com.allevan.photo.detail.PhotoDetailActivity
import com.app.ui.RecognitionViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jj.scan.farahead.R
import com.velvatra.folderpicker.FolderPickerDialog
import com.vsarqrqw.yetelkskhd.Photo
import common.utils.kit.ClickUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DocumentListFragmentTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val looper get() = shadowOf(Looper.getMainLooper())
    private lateinit var main: MainActivity
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var fragment: DocumentListFragment

    @Before
    fun setUp() {
        // ClickUtils keeps the last click time in a static field across tests
        ClickUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(ClickUtils, 0L)
        // Moves the looper clock a second on, so the first tap of the test falls outside any time
        // window counted from a tap made earlier.
        looper.idleFor(Duration.ofSeconds(1))
    }

    @After
    fun tearDown() {
        // Koin's global context would otherwise still be running when the next test's application
        // starts it.
        stopKoin()
    }

    // ---- records, stored through the view model as the scan screen stores them ----

    private fun page(name: String) = File(app.filesDir, "$name.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }.path

    /**
     * fileId also serves as the creation time and, by default, the modified time. For example,
     * doc("合同", 2_000, pages = 2) stores two page paths, 合同-1.jpg and 合同-2.jpg, each a real 3-byte
     * file, so sharing and viewing find actual files.
     */
    private fun doc(name: String, fileId: Long, modified: Long = fileId, type: Int = 0, pages: Int = 1) = PhotoDaoBean().apply {
        this.name = name
        this.fileId = fileId
        modifiedTime = modified
        this.type = type
        pathsJson = Gson().toJson((1..pages).map { page("$name-$it") })
    }

    /**
     * A folder with no children stores an empty string rather than "[]", and children() maps that
     * empty string to an empty list.
     */
    private fun folder(name: String, fileId: Long, depth: Int = 0, children: List<PhotoDaoBean> = emptyList()) = PhotoDaoBean().apply {
        this.name = name
        this.fileId = fileId
        this.depth = depth
        isFolder = true
        childrenJson = if (children.isEmpty()) "" else Gson().toJson(children)
    }

    /**
     * Beans are inserted one at a time, and each row id is awaited before the next insert. The ids
     * therefore come back in argument order and are also written into bean.id.
     */
    private fun insert(vararg beans: PhotoDaoBean): List<Int> = beans.map { bean ->
        val viewModel = GlobalContext.get().koin.get<RecognitionViewModel>()
        viewModel.insertFile(bean, "save_id_insert")
        await(viewModel.insertedRowId)!!.toInt().also { bean.id = it }
    }

    /**
     * Issues a fresh query and waits for photoFileList to carry its result, so the result reflects
     * what is in the database rather than what the screen shows.
     */
    private fun stored(): List<PhotoDaoBean> {
        val viewModel = GlobalContext.get().koin.get<RecognitionViewModel>()
        viewModel.queryFileList()
        return await(viewModel.photoFileList)!!
    }

    private fun children(record: PhotoDaoBean): List<PhotoDaoBean> =
        if (record.childrenJson.isEmpty()) emptyList()
        else Gson().fromJson(record.childrenJson, object : TypeToken<List<PhotoDaoBean>>() {}.type)

    // ---- the screen, hosted as the app hosts it: the second tab of MainActivity ----

    private fun openList() {
        // The controller is kept so that a test can recreate the activity.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        // The second tab holds the document list; single() fails if the tab did not add exactly
        // one DocumentListFragment.
        main.findViewById<View>(R.id.ll_two).performClick()
        looper.idle()
        fragment = main.supportFragmentManager.fragments.filterIsInstance<DocumentListFragment>().single()
        settle()
    }

    /**
     * Polls for up to 10 s of real time, pumping the looper every 5 ms. The final assert re-checks
     * the condition, so a timeout fails with the given message.
     */
    private fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            looper.idle()
            Thread.sleep(5)
        }
        assertTrue(what, condition())
    }

    // lets the queued database work and its results land
    private fun settle() {
        // A fixed 300 ms of pumping, used where nothing observable changes, such as a rejected
        // empty folder name.
        val end = System.currentTimeMillis() + 300
        while (System.currentTimeMillis() < end) {
            looper.idle()
            Thread.sleep(5)
        }
    }

    private fun names() = fragment.adapter.data.map { it.name }

    /**
     * A RecyclerView binds only the rows on screen, so the row is scrolled into view and laid out
     * before its view holder is looked up; otherwise the lookup returns null.
     */
    private fun row(name: String): View {
        val position = fragment.adapter.data.indexOfFirst { it.name == name }
        assertTrue("no row $name", position >= 0)
        fragment.rv_document.scrollToPosition(position)
        looper.idleFor(Duration.ofMillis(20))
        return fragment.rv_document.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun click(view: View) {
        view.performClick()
        looper.idle()
    }

    /**
     * Clears the last-tap time first, so ClickUtils does not drop a tap that closely follows an
     * earlier one, as the six taps on iv_sort in the sort test would be.
     */
    private fun singleClick(view: View) {
        ClickUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(ClickUtils, 0L)
        click(view)
    }

    private fun visible(view: View) = view.visibility == View.VISIBLE

    /**
     * Collects texts depth-first in child order, so a row's first entry is its name, which the
     * first test relies on.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Fills in and confirms the name dialog that was opened last, for both creating and renaming.
     */
    private fun typeInLatestDialog(text: String) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_content).setText(text)
        click(dialog.findViewById<TextView>(R.id.tv_confirm))
    }

    @Test
    fun listShowsNewestFirstTheEmptyViewAndRefreshesOnPull() {
        openList()
        // The list starts with nothing stored, so the empty view's text must be among the list's
        // texts.
        assertTrue(fragment.adapter.data.isEmpty())
        assertTrue(texts(fragment.rv_document).contains("暂无文档"))

        // The records are inserted after the list has loaded, so they appear only after the pull
        // to refresh below.
        insert(doc("旧的", 1_000), doc("新的", 2_000))
        assertTrue(fragment.sry_content.autoRefresh())
        // Gives the refresh header's timed steps time to run before polling for the reload.
        looper.idleFor(Duration.ofSeconds(2))
        waitUntil("the pull reloads the list") { fragment.adapter.data.size == 2 }
        // Newest first by fileId: 新的 (2_000) comes before 旧的 (1_000), both in the adapter data and
        // on screen.
        assertEquals(listOf("新的", "旧的"), names())
        assertEquals(listOf("新的", "旧的"), (0 until 2).map { texts(fragment.rv_document.getChildAt(it))[0] })
    }

    @Test
    fun eachSortChoiceOrdersTheListAsItsLabelSays() {
        // Creation follows fileId (b 1_000, a 2_000, c 3_000) and modification follows modified (b
        // 3_000, a 1_000, c 2_000). Newest-created first is therefore c, a, b, and newest-modified
        // first is b, c, a.
        insert(doc("b", 1_000, modified = 3_000), doc("a", 2_000, modified = 1_000), doc("c", 3_000, modified = 2_000))
        openList()
        val expected = mapOf(
            "创建时间（从新到旧）" to listOf("c", "a", "b"),
            "创建时间（从旧到新）" to listOf("b", "a", "c"),
            "修改时间（从新到旧）" to listOf("b", "c", "a"),
            "修改时间（从旧到新）" to listOf("a", "c", "b"),
            "名称（A-Z）" to listOf("a", "b", "c"),
            "名称（Z-A）" to listOf("c", "b", "a")
        )
        // Expected orders are looked up by each radio's own label, so the check does not depend on
        // which id carries which label.
        val options = listOf(R.id.rv_sort_creat_u, R.id.rv_sort_update, R.id.rv_sort_update_u, R.id.rb_sort_a, R.id.rb_sort_z, R.id.rv_sort_creat)
        for (option in options) {
            singleClick(fragment.iv_sort)
            // sortDialog is a fragment, reopened by a tap on iv_sort for each choice.
            val radio = fragment.sortDialog!!.requireView().findViewById<RadioButton>(option)
            click(radio)
            assertEquals(radio.text.toString(), expected.getValue(radio.text.toString()), names())
            // Picking a choice also dismisses the sort dialog.
            assertFalse(fragment.sortDialog!!.isAdded)
        }
    }

    @Test
    fun foldersAreCreatedAtTwoLevelsAndOpenedAndLeftOneLevelAtATime() {
        openList()
        click(fragment.iv_add_fold)
        typeInLatestDialog("")
        // An empty name is refused with a toast, and nothing is written.
        assertEquals("文件夹名称不能为空", ShadowToast.getTextOfLatestToast())
        settle()
        assertTrue(stored().isEmpty())

        click(fragment.iv_add_fold)
        typeInLatestDialog("文件夹A")
        // Waits until the row carries a stored id above zero, not just until a row appears.
        waitUntil("the new folder row") { fragment.adapter.data.size == 1 && fragment.fileList[0].id > 0 }
        val top = stored().single()
        assertEquals("文件夹A", top.name)
        assertTrue(top.isFolder)

        click(row("文件夹A"))
        // listMode 1 is the view inside a top-level folder, where the back-level control shows.
        assertEquals(1, fragment.listMode)
        assertTrue(visible(fragment.tv_back_level))
        click(fragment.iv_add_fold)
        typeInLatestDialog("子文件夹")
        // The sub-folder is written into the parent's childrenJson rather than as a record of its
        // own, which is why the stored count stays at one.
        waitUntil("the sub-folder saved in its parent") { children(stored().single()).any { it.name == "子文件夹" } }
        assertEquals(1, stored().size)
        assertEquals(listOf("子文件夹"), names())
        assertTrue(children(stored().single()).single().isFolder)

        click(row("子文件夹"))
        // At the second level the add-folder button is hidden, so folders nest two levels deep at
        // most.
        assertEquals(2, fragment.listMode)
        assertFalse(visible(fragment.iv_add_fold))
        // Each back tap goes up one level and reloads that level's entries.
        click(fragment.tv_back_level)
        assertEquals(1, fragment.listMode)
        assertEquals(listOf("子文件夹"), names())
        click(fragment.tv_back_level)
        assertEquals(0, fragment.listMode)
        assertEquals(listOf("文件夹A"), names())
        assertFalse(visible(fragment.tv_back_level))
    }

    @Test
    fun aDocumentOpensTheDetailScreenAndAResultRecordOpensTheViewer() {
        val document = doc("合同", 2_000, pages = 2)
        val result = doc("红酒识别结果", 1_000, type = 3)
        // Destructuring keeps the first id, the document's row id.
        val (documentId, _) = insert(document, result)
        openList()

        click(row("合同"))
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(PhotoDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(documentId, detail.getIntExtra("id", 0))
        val pages: List<String> = Gson().fromJson(document.pathsJson, object : TypeToken<List<String>>() {}.type)
        // The detail screen receives the record's row id and its page paths in stored order.
        assertEquals(pages, detail.getParcelableExtra<Photo>("photos")!!.paths)

        click(row("红酒识别结果"))
        val viewerIntent = shadowOf(main).nextStartedActivity
        // A record of type 3 opens the viewer instead of the detail screen.
        assertEquals(PhotoViewActivity::class.java.name, viewerIntent.component!!.className)
        val viewer = Robolectric.buildActivity(PhotoViewActivity::class.java, viewerIntent).setup().get()
        assertEquals("红酒识别结果", viewer.findViewById<TextView>(R.id.tv_title).text.toString())
        // The viewer lists the record's single page.
        assertEquals(1, viewer.findViewById<RecyclerView>(R.id.ry_photo).adapter!!.itemCount)
    }

    @Test
    fun selectingCountsFilesOnlyAndSwitchesTheBars() {
        insert(doc("一", 3_000), doc("二", 2_000), folder("夹", 1_000))
        openList()
        // Selection goes through each row's select icon; row() scrolls the row into view first.
        fun select(name: String) = click(row(name).findViewById(R.id.iv_selected_item))

        select("一")
        // Selecting a file swaps the normal top bar for the file bar and shows the bottom action
        // bar.
        assertTrue(visible(fragment.ly_buttom_action) && visible(fragment.ly_top_file) && !visible(fragment.ly_top))
        select("夹")
        // Rename shows while exactly one file is selected, whatever folders are selected with it:
        // 一 with 夹 shows it, and adding 二 hides it.
        assertTrue(visible(fragment.tv_rename))
        select("二")
        assertFalse(visible(fragment.tv_rename))
        assertTrue(row("二").findViewById<View>(R.id.iv_selected_item).isSelected)

        click(fragment.tv_cancel)
        // Cancel clears every selection and restores the normal bars.
        assertTrue(fragment.adapter.data.none { it.isSelected })
        assertTrue(visible(fragment.ly_top) && !visible(fragment.ly_buttom_action) && !visible(fragment.ly_top_file))

        select("夹")
        // A folder alone does not bring up the bottom action bar.
        assertFalse(visible(fragment.ly_buttom_action))
        select("夹")
        select("一")
        assertTrue(visible(fragment.tv_rename))
        click(fragment.tv_all_selector)
        // Select all also marks the folder, and since two files are then selected, rename hides.
        assertTrue(fragment.adapter.data.all { it.isSelected })
        assertFalse(visible(fragment.tv_rename))
    }

    @Test
    fun documentsAndFoldersAreRenamedAtTheTopAndOneLevelDown() {
        // Depth-1 entries live only inside the folder's childrenJson.
        val inner = doc("里面的文档", 4_000).apply { depth = 1 }
        val innerFolder = folder("子夹", 5_000, depth = 1)
        insert(doc("旧名", 2_000), folder("旧文件夹", 1_000, children = listOf(inner, innerFolder)))
        openList()

        click(row("旧名").findViewById(R.id.iv_selected_item))
        click(fragment.tv_rename)
        typeInLatestDialog("新名")
        waitUntil("the document renamed") { stored().any { it.name == "新名" } }
        // A finished rename also ends selection mode.
        assertFalse(visible(fragment.ly_buttom_action))

        // Folders are renamed through the per-row more menu (foldDialog), not through selection.
        click(row("旧文件夹").findViewById(R.id.tv_more))
        click(fragment.foldDialog!!.requireView().findViewById(R.id.tv_rename))
        typeInLatestDialog("新文件夹")
        waitUntil("the folder renamed") { stored().any { it.name == "新文件夹" } }

        click(row("新文件夹"))
        click(row("里面的文档").findViewById(R.id.iv_selected_item))
        click(fragment.tv_rename)
        typeInLatestDialog("改过的文档")
        // Renames inside the folder rewrite the top-level record's childrenJson.
        waitUntil("the inner document renamed") { children(stored().first { it.isFolder }).any { it.name == "改过的文档" } }

        click(row("子夹").findViewById(R.id.tv_more))
        click(fragment.foldDialog!!.requireView().findViewById(R.id.tv_rename))
        typeInLatestDialog("改过的子夹")
        waitUntil("the inner folder renamed") { children(stored().first { it.isFolder }).any { it.name == "改过的子夹" } }
        // The top level still holds only the two renamed records.
        assertEquals(setOf("新名", "新文件夹"), stored().map { it.name }.toSet())
        assertEquals(setOf("改过的文档", "改过的子夹"), children(stored().first { it.isFolder }).map { it.name }.toSet())
    }

    @Test
    fun sharingSendsThePagesAndDeletingRemovesRowsAndNestedEntries() {
        val one = doc("一", 3_000, pages = 2)
        val two = doc("二", 2_000)
        val nested = doc("里面", 4_000).apply { depth = 1 }
        insert(one, two, folder("夹", 1_000, children = listOf(nested, doc("留下", 5_000).apply { depth = 1 })))
        openList()

        click(row("一").findViewById(R.id.iv_selected_item))
        click(row("二").findViewById(R.id.iv_selected_item))
        // One has two pages and two has one, so three paths are shared.
        click(fragment.tv_share)
        val chooser = shadowOf(main).nextStartedActivity
        // The chooser wraps a single ACTION_SEND_MULTIPLE carrying every page of every selected
        // file.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        val shared = send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.map { it.path }
        val expected = (Gson().fromJson(one.pathsJson, Array<String>::class.java) + Gson().fromJson(two.pathsJson, Array<String>::class.java)).toList()
        // The paths are sorted before comparing because the order of the shared pages is not
        // asserted.
        assertEquals(expected.sorted(), shared.sorted())
        // Sharing ends selection mode.
        assertTrue(fragment.adapter.data.none { it.isSelected })

        click(row("一").findViewById(R.id.iv_selected_item))
        click(fragment.tv_delete)
        // Deletion waits for a confirm dialog.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm))
        waitUntil("the row deleted") { stored().none { it.name == "一" } }
        // What remains keeps the newest-first order: 二 (2_000) before 夹 (1_000).
        assertEquals(listOf("二", "夹"), names())

        click(row("夹"))
        click(row("里面").findViewById(R.id.iv_selected_item))
        click(fragment.tv_delete)
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm))
        // Deleting inside a folder rewrites its childrenJson and leaves the sibling 留下 in place.
        waitUntil("the nested entry deleted") { children(stored().first { it.isFolder }).none { it.name == "里面" } }
        assertEquals(listOf("留下"), children(stored().first { it.isFolder }).map { it.name })
        assertEquals(listOf("留下"), names())
    }

    @Test
    fun theMoreMenuMovesADocumentIntoAFolderChosenInThePicker() {
        insert(doc("待移动", 2_000), folder("目标文件夹", 1_000, children = listOf(doc("已有", 3_000).apply { depth = 1 })))
        openList()

        click(row("待移动").findViewById(R.id.tv_more))
        click(fragment.foldDialog!!.requireView().findViewById(R.id.tv_move))
        // The folder picker is a child fragment of the list fragment.
        val picker = fragment.childFragmentManager.fragments.filterIsInstance<FolderPickerDialog>().single()
        val folders = picker.requireView().findViewById<RecyclerView>(R.id.ry_save_index)
        waitUntil("the picker lists the folders") { folders.adapter?.itemCount == 1 }
        // One more idle lets the picker's rows bind before the first is looked up.
        looper.idle()
        click(folders.findViewHolderForAdapterPosition(0)!!.itemView)
        assertEquals("文档保存至'目标文件夹'", picker.requireView().findViewById<TextView>(R.id.tv_title).text.toString())
        // singleClick because the save tap follows the row tap within ClickUtils' window.
        singleClick(picker.requireView().findViewById(R.id.tv_save))

        // Moving removes the document's own record, leaving only the folder.
        waitUntil("the document moved into the folder") { stored().size == 1 }
        val target = stored().single()
        assertEquals("目标文件夹", target.name)
        val moved = children(target).single { it.name == "待移动" }
        // The moved entry is re-levelled to depth 1 and keeps its fileId.
        assertEquals(1, moved.depth)
        assertEquals(2_000L, moved.fileId)
        waitUntil("the list reloaded") { names() == listOf("目标文件夹") }
    }

    // recreated by the system with the picker open, the screen brings the picker back, and it closes
    @Test
    fun theFolderPickerComesBackWhenTheScreenIsRecreated() {
        insert(doc("待移动", 2_000))
        openList()
        click(row("待移动").findViewById(R.id.tv_more))
        click(fragment.foldDialog!!.requireView().findViewById(R.id.tv_move))
        // After recreation the picker is restored inside the new list fragment's child fragment
        // manager, so child managers of every top fragment are searched.
        val restored = controller.recreate().get().supportFragmentManager.fragments
            .flatMap { it.childFragmentManager.fragments }.filterIsInstance<FolderPickerDialog>().single()
        restored.requireView().findViewById<View>(R.id.iv_close).performClick()
        looper.idle()
        assertFalse(restored.isAdded)
    }
}
