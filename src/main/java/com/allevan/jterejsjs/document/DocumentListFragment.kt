/*
 * Shows stored file records and folders in a pull-to-refresh list three levels deep, and handles
 * sorting, searching, selection, sharing, deleting and renaming. loadDocuments asks the view model
 * to query, and observeData sends each photoFileList value to onDataLoaded, which orders it and
 * hands it to the adapter. listMode decides which of fileList, foldList or subFoldList currentList
 * returns, and most handlers read the visible list only through it. A rename inside a folder is
 * serialized back into the parent's childrenJson and saved through updateFile on the top-level
 * record. initView sets the isFirst2 flag, which makes the next onResume reset the data and show
 * the guide once.
 */
package com.allevan.jterejsjs.document

import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import corelib.guard.core.ActionGuard
import common.ui.dialog.ConfirmDialog
import common.dialog.input.InputDialog as RenameDialog
import app.database.bean.PhotoDaoBean as FileItem
import app.util.common.GuideHelper
import base.util.common.AgreementStore as PrefStore
import common.utils.kit.ClickUtils
import common.util.support.ToastHelper
import com.tools.utils.AdHelper
import com.velvatra.folderpicker.FoldDialog
import com.velvatra.folderpicker.FolderSelectDialog
import com.velvatra.folderpicker.SortDialog
import com.allevan.jterejsjs.oieuhejj.BaseFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.jj.scan.farahead.R
import com.app.ui.RecognitionViewModel
import com.rwkakh.uyetsks.FileAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.util.ArrayList
import java.util.Comparator

class DocumentListFragment : BaseFragment<RecognitionViewModel>(), OnRefreshListener {
    var sortDialog: SortDialog? = null
    var foldDialog: FoldDialog? = null
    /**
     * Depth of the visible list: 0 is fileList, 1 is foldList and 2 is subFoldList, as mapped in
     * currentList.
     */
    var listMode = 0
    /**
     * Position in foldList of the open sub-folder; showRenameDialog writes subFoldList's JSON into
     * that entry.
     */
    var subFolderIndex = 0
    /**
     * Chooses the comparator in updateListByType; onRefresh puts it back to 0.
     */
    var sortType = 0
    var confirmDialog: ConfirmDialog? = null
    var renameDialog: RenameDialog? = null
    var progressDialog: FolderSelectDialog? = null
    /**
     * Position in fileList of the open folder, whose childrenJson holds foldList in serialized
     * form.
     */
    var folderIndex = 0
    var isSelectMode = true
    var isRefreshing = false
    /**
     * Built on first use, so it needs the fragment attached to an activity.
     */
    val adapter: FileAdapter by lazy { FileAdapter(requireActivity()) }
    /**
     * Alias of one of the three lists, reassigned on every currentList call rather than kept as a
     * separate copy.
     */
    var displayList: MutableList<FileItem> = ArrayList()
    var fileList: MutableList<FileItem> = ArrayList()
    var foldList: MutableList<FileItem> = ArrayList()
    var subFoldList: MutableList<FileItem> = ArrayList()
    // 新建文件夹的输入框
    var folderDialog: RenameDialog? = null
    // 列表是否倒序显示(updateListByType 中倒序的三种), 新建的项放在最前
    val isReversed: Boolean get() = sortType == 0 || sortType == 2 || sortType == 5

    /**
     * Each getter runs findViewById on requireView every time it is read, so these are valid only
     * while the fragment has a view.
     */
    val fl_container: FrameLayout get() = requireView().findViewById(R.id.fl_container)
    val sry_content: SmartRefreshLayout get() = requireView().findViewById(R.id.sry_content)
    val ly_top: LinearLayout get() = requireView().findViewById(R.id.ly_top)
    val ly_top_file: LinearLayout get() = requireView().findViewById(R.id.ly_top_file)
    val ly_search: LinearLayout get() = requireView().findViewById(R.id.ly_search)
    val ly_buttom_action: LinearLayout get() = requireView().findViewById(R.id.ly_buttom_action)
    val tv_cancel: TextView get() = requireView().findViewById(R.id.tv_cancel)
    val tv_all_selector: TextView get() = requireView().findViewById(R.id.tv_all_selector)
    val tv_back_level: TextView get() = requireView().findViewById(R.id.tv_back_level)
    val iv_search: ImageView get() = requireView().findViewById(R.id.iv_search)
    val tv_cancle: TextView get() = requireView().findViewById(R.id.tv_cancle)
    val et_search_content: EditText get() = requireView().findViewById(R.id.et_search_content)
    val tv_share: TextView get() = requireView().findViewById(R.id.tv_share)
    val tv_delete: TextView get() = requireView().findViewById(R.id.tv_delete)
    val tv_rename: TextView get() = requireView().findViewById(R.id.tv_rename)
    val rv_document: RecyclerView get() = requireView().findViewById(R.id.rv_document)
    val iv_sort: ImageView get() = requireView().findViewById(R.id.iv_sort)
    val iv_add_fold: ImageView get() = requireView().findViewById(R.id.iv_add_fold)

    override fun onResume() {
        super.onResume()
        // initView stores true, so the first resume after it reloads the root list, and the second
        // check then clears the flag so later resumes skip both steps.
        if (PrefStore.getBoolean("isFirst2")) {
            resetData()
        }
        if (PrefStore.getBoolean("isFirst2")) {
            PrefStore.put("isFirst2",false)
            AdHelper.showGuide(requireActivity(), fl_container)
        }
    }

    override fun onLoadFragment() { loadDocuments() }

    @SuppressLint("MissingInflatedId")
    override fun initView() {
        PrefStore.put("isFirst2",true)
        sry_content.setEnableRefresh(true)
        sry_content.setOnRefreshListener(this)
        PrefStore.put("isFirstDocument", true)
        GuideHelper.bind(requireActivity(), ly_top)
        GuideHelper.bind(requireActivity(), ly_top_file)
        GuideHelper.bind(requireActivity(), ly_search)
        tv_cancel.setOnClickListener { onCancelClick() }
        tv_all_selector.setOnClickListener { onSelectAllClick() }
        tv_back_level.setOnClickListener { onBackLevelClick() }
        iv_search.setOnClickListener { onSearchClick() }
        tv_cancle.setOnClickListener { onSearchCancelClick() }
        // Only the IME search action is consumed; a trimmed, non-empty query opens the result
        // screen with request code 300, and any other action returns false.
        et_search_content.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val text = v.text.toString().trim()
                if (text.isNotEmpty()) {
                    startActivityForResult(
                        Intent(
                            requireActivity(),
                            SearchResultActivity::class.java
                        ).putExtra("keyword", text), 300
                    )
                    // Resetting after the launch means the user comes back to the root level with
                    // freshly queried data.
                    resetData()
                } else ToastHelper.show("搜索内容不能为空")
                return@setOnEditorActionListener true
            }
            false
        }
        tv_share.setOnClickListener { onShareClick() }
        tv_delete.setOnClickListener { onDeleteClick() }
        tv_rename.setOnClickListener { onRenameClick() }
        rv_document.adapter = adapter
        adapter.setEmptyView(LayoutInflater.from(requireActivity()).inflate(R.layout.duod_layout_empty, null))
        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.tv_more) {
                // The dialog is built once with the first tapped item, so setPath after showNow
                // refreshes it for the current position.
                if (foldDialog == null) foldDialog = FoldDialog(requireActivity(), currentList()[position].name, currentList()[position].cardType)
                foldDialog!!.setListener(ItemMenuListener(this, position, adapter))
                foldDialog!!.showNow(childFragmentManager, "moreFoldDialog")
                foldDialog!!.setPath(currentList()[position].name, currentList()[position].cardType)
            }
            if (view.id == R.id.iv_selected_item) {
                // After toggling, only selected non-folders are counted; selecting two files gives
                // 2, which hides rename and shows the bottom action bar with the file header.
                this.adapter.setSelected(position)
                var selectedCount = 0
                for (item in currentList()) if (item.isSelected && !item.isFolder) selectedCount += 1
                if (selectedCount >= 2) tv_rename.setVisibility(View.GONE)
                else tv_rename.setVisibility(View.VISIBLE)
                // When nothing is selected any more, the normal top bar comes back and the action
                // bars hide.
                if (selectedCount == 0) {
                    ly_buttom_action.setVisibility(View.GONE)
                    ly_top.setVisibility(View.VISIBLE)
                    ly_search.setVisibility(View.GONE)
                    ly_top_file.setVisibility(View.GONE)
                } else {
                    ly_buttom_action.setVisibility(View.VISIBLE)
                    ly_top.setVisibility(View.GONE)
                    ly_search.setVisibility(View.GONE)
                    ly_top_file.setVisibility(View.VISIBLE)
                }
            }
        }
        adapter.setOnItemClickListener { adapter, view, position -> onItemClick(adapter, view, position) }
        ClickUtils.onSingleClick(iv_sort) { ActionGuard.check(requireActivity(), SortMenu(this)) }
        iv_add_fold.setOnClickListener { onAddFoldClick() }
    }

    override fun observeData() { viewModel.photoFileList.observe(this) { onDataLoaded(it) } }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        isRefreshing = true
        sortType = 0
        // Only the root level is queried again; inside a folder the spinner is just stopped.
        if (listMode == 0) loadDocuments() else sry_content.finishRefresh()
        ly_buttom_action.setVisibility(View.GONE)
        ly_top.setVisibility(View.VISIBLE)
        ly_top_file.setVisibility(View.GONE)
        ly_search.setVisibility(View.GONE)
    }

    fun showRenameDialog(position: Int, name: String) {
        // Reused across calls, while the confirm listener is replaced every time so it captures
        // the current position and key.
        if (renameDialog == null) renameDialog = RenameDialog(requireActivity(), "重命名", content = currentList()[position].name)
        renameDialog!!.setOnConfirmListener(object : RenameDialog.OnConfirmListener {
            override fun onConfirm(content: String) {
                var index = folderIndex
                // name is a key, either "renmae_fold" or "renmae_fifle", that is passed to
                // updateFile and later matched against currentFileKey.
                if (name == "renmae_fold") {
                    foldDialog?.dismiss()
                    showLoadingDialog()
                } else if (name == "renmae_fifle") {
                    // index still holds folderIndex here, so the loading dialog shows only when
                    // the open folder is at position 0 or the list is at the root.
                    if (index == 0) showLoadingDialog()
                    ly_top.setVisibility(View.VISIBLE)
                    ly_top_file.setVisibility(View.GONE)
                    ly_search.setVisibility(View.GONE)
                    ly_buttom_action.setVisibility(View.GONE)
                    adapter.setSelectMode(false)
                }
                if (listMode == 0) {
                    // At the root the renamed item is itself the record to save, so index switches
                    // from folderIndex to position.
                    index = position
                    currentList()[position].name = content
                    currentList()[position].modifiedTime = System.currentTimeMillis()
                } else if (listMode == 1) {
                    currentList()[position].name = content
                    currentList()[position].modifiedTime = System.currentTimeMillis()
                    val gson = Gson()
                    // Inside a folder the edited item sits in foldList, so the list is serialized
                    // into its parent and that parent record is saved.
                    fileList[folderIndex].childrenJson = gson.toJson(foldList)
                } else if (listMode == 2) {
                    currentList()[position].name = content
                    currentList()[position].modifiedTime = System.currentTimeMillis()
                    val gson = Gson()
                    // The inner list is serialized first, so the outer JSON written next already
                    // holds the new sub-folder contents.
                    foldList[subFolderIndex].childrenJson = gson.toJson(subFoldList)
                    fileList[folderIndex].childrenJson = gson.toJson(foldList)
                }
                // Only top-level records are passed to the view model; nested changes reach it
                // through childrenJson.
                viewModel.updateFile(fileList[index], name)
                val renameResult = viewModel.currentFileKey
                // The loading dialog closes and the row refreshes once currentFileKey reports
                // either rename key.
                renameResult.observe(this@DocumentListFragment, Observer<String> { result ->
                    if (result != null && (result == "renmae_fifle" || result == "renmae_fold")) {
                        progressDialog?.dismiss()
                        currentList()
                        adapter.notifyItemChanged(position)
                    }
                })
            }
        })
        renameDialog!!.show()
        // Run after show so the reused dialog shows the name of the item tapped now, not the one
        // it was built with.
        renameDialog!!.setTexts("重命名", content = currentList()[position].name)
    }

    /**
     * For any listMode other than 0 to 2, displayList stays as it was and is returned unchanged.
     */
    fun currentList(): MutableList<FileItem> {
        when (listMode) {
            0 -> displayList = fileList
            1 -> displayList = foldList
            2 -> displayList = subFoldList
        }
        return displayList
    }

    override fun getLayoutId(): Int = R.layout.activity_document
    override fun createViewModel(): RecognitionViewModel = getViewModel()

    /**
     * Results come back asynchronously through photoFileList; exceptions thrown by the query call
     * are dropped.
     */
    fun loadDocuments() { try { viewModel?.queryFileList() } catch (e: Exception) {} }

    fun resetData() {
        isRefreshing = true
        // Fresh empty lists replace the old ones, so the adapter is not reloaded with stale folder
        // contents; navigation goes back to the root.
        foldList = ArrayList()
        subFoldList = ArrayList()
        listMode = 0
        folderIndex = 0
        subFolderIndex = 0
        displayList = ArrayList()
        fileList = ArrayList()
        ly_top.setVisibility(View.VISIBLE)
        ly_search.setVisibility(View.GONE)
        ly_top_file.setVisibility(View.GONE)
        ly_buttom_action.setVisibility(View.GONE)
        tv_back_level.setVisibility(View.GONE)
        iv_add_fold.setVisibility(View.VISIBLE)
        loadDocuments()
    }

    // Sorts the visible list by the chosen sort type; some orders are reversed afterwards.
    fun updateListByType() {
        // Types 0, 2 and 5 sort and then reverse, which flips the order of types 3, 4 and 1;
        // isReversed names the same three.
        when (sortType) {
            0 -> {
                currentList().sortWith(SortByFirstKeyComparator())
                currentList().reverse()
            }
            1 -> currentList().sortWith(FolderItemComparator())
            2 -> {
                currentList().sortWith(SortBySecondKeyComparator())
                currentList().reverse()
            }
            3 -> currentList().sortWith(SortByFirstKeyComparator())
            4 -> currentList().sortWith(SortBySecondKeyComparator())
            5 -> {
                currentList().sortWith(FolderItemComparator())
                currentList().reverse()
            }
        }
        // The lists are sorted in place, so the adapter's list, when it is the same object, just
        // needs redrawing.
        adapter.notifyDataSetChanged()
    }

    fun showLoadingDialog() {
        // Created once and reused, so showRenameDialog's observer can close it through
        // progressDialog.
        if (progressDialog == null) progressDialog = FolderSelectDialog(requireActivity(), 1)
        progressDialog!!.show(childFragmentManager)
    }

    // Display label for a record's feature type.
    fun getType(type: Int): String =
        when (type) {
            1 -> "电子证件"
            2 -> "文字提取"
            3 -> "红酒识别"
            4 -> "二维码扫描"
            5 -> "格式转换"
            6 -> "拍照翻译"
            7 -> "车辆合格证识别"
            8 -> "地标识别"
            9 -> "车型识别"
            10 -> "印章识别"
            else -> "文档扫描"
        }

    private fun onCancelClick() {
        adapter.setSelectMode(false)
        ly_top.setVisibility(View.VISIBLE)
        ly_top_file.setVisibility(View.GONE)
        ly_buttom_action.setVisibility(View.GONE)
    }

    private fun onSelectAllClick() {
        // Switches the adapter into selection mode, then counts the selected non-folders; rename
        // is hidden when more than one file is selected.
        adapter.setSelectMode(true)
        var selectedCount = 0
        for (item in currentList()) if (item.isSelected && !item.isFolder) selectedCount += 1
        if (selectedCount > 1) tv_rename.setVisibility(View.GONE)
    }

    private fun onBackLevelClick() {
        // Moves up one level per tap: 2 to 1 and 1 to 0, with the back button hidden once the root
        // is reached.
        if (listMode == 2) {
            listMode = 1
            iv_add_fold.setVisibility(View.VISIBLE)
        } else if (listMode == 1) {
            listMode = 0
            iv_add_fold.setVisibility(View.VISIBLE)
        }
        if (listMode == 0) tv_back_level.setVisibility(View.GONE)
        if (ly_buttom_action.getVisibility() == View.VISIBLE) {
            ly_buttom_action.setVisibility(View.GONE)
        }
        if (ly_top_file.getVisibility() == View.VISIBLE) {
            ly_top_file.setVisibility(View.GONE)
        }
        if (ly_search.getVisibility() == View.VISIBLE) {
            ly_search.setVisibility(View.GONE)
        }
        if (ly_top.getVisibility() == View.GONE) {
            ly_top.setVisibility(View.VISIBLE)
        }
        // The parent list is sorted again with the current sortType before it is handed to the
        // adapter.
        updateListByType()
        adapter.setData(currentList())
    }

    private fun onSearchClick() { ActionGuard.check(requireActivity(), SearchMenuAction(this)) }

    private fun onSearchCancelClick() {
        ly_top.setVisibility(View.VISIBLE)
        ly_search.setVisibility(View.GONE)
        ly_top_file.setVisibility(View.GONE)
        // Called only to sync displayList to the current level before redrawing.
        currentList()
        adapter.notifyDataSetChanged()
    }

    private fun onShareClick() { ActionGuard.check(requireActivity(), LoadSelectedFilesAction(this)) }

    private fun onDeleteClick() { ActionGuard.check(requireActivity(), DeleteSelectedAction(this)) }

    private fun onRenameClick() { ActionGuard.check(requireActivity(), RenameMenuAction(this)) }

    private fun onAddFoldClick() { ActionGuard.check(requireActivity(), ShowCreateFolderDialog(this)) }

    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) { ActionGuard.check(requireActivity(), FileItemClick(this, i)) }

    private fun onDataLoaded(data: MutableList<FileItem>?) {
        // A null value from the view model is ignored, and the refresh spinner keeps running.
        if (data == null) return
        sry_content.finishRefresh()
        // fileList and data are the same object, so the sort and reverse below act on both.
        fileList = data
        // Sorts ascending by sortKey and then reverses: keys 3, 1, 2 become 1, 2, 3 and end up as
        // 3, 2, 1.
        data.sortWith(Comparator { a, b -> compareValues(a.sortKey(), b.sortKey()) })
        fileList.reverse()
        displayList = fileList
        adapter.setData(displayList)
        adapter.setSelectMode(false)
    }
}
