/*
 * Shows the files whose names contain a search keyword and lets the user share, rename, delete or
 * open them. A search asks the view model for the whole file list, and its observer hands each
 * list to onSearchResult. That method keeps the list in allItems and fills items with matches from
 * top-level records, their children and their grandchildren, decoded from childrenJson. items
 * backs the adapter, so tap and selection positions index it directly. Nested matches are
 * separately decoded copies, so delete and open find their owning top-level folder in allItems by
 * fileId and then save or report that folder.
 */
package com.allevan.jterejsjs.document

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.folderpicker.FolderSelectDialog
import com.allevan.photo.detail.PhotoDetailActivity
import com.allevan.jterejsjs.oieuhejj.BaseActivity2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import base.util.common.AgreementStore as Prefs
import app.util.common.GuideHelper
import common.util.support.ToastHelper as ToastUtils
import app.database.bean.PhotoDaoBean as FileItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jj.scan.farahead.R
import com.app.ui.RecognitionViewModel
import com.rwkakh.uyetsks.FileAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import common.file.upload.helper.UploadHelper as ShareUtils
import com.vsarqrqw.yetelkskhd.Photo
import common.ui.dialog.ConfirmDialog
import common.dialog.input.InputDialog as RenameDialog
import com.allevan.jterejsjs.document.PhotoViewActivity as FileDetailActivity
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File
import java.lang.reflect.Type

/**
 * Screen behind the result list, and also the pull-to-refresh listener, so onRefresh fires when
 * the user pulls the list down.
 */
class SearchResultActivity : BaseActivity2<RecognitionViewModel>(), OnRefreshListener {
    override fun getLayoutId(): Int {
        return R.layout.activity_search_result
    }


    /**
     * The handlers live in the companion and take the activity as a parameter. They reach its
     * private members, such as confirmDialog, keyword and loadingDialog, because a companion
     * object shares its class's private scope.
     */
    companion object{
        private fun onSelectAllClick(
            activity: SearchResultActivity,
            it: View
        ) {
            // This only switches the adapter into select mode and marks nothing itself, so the
            // count below reflects whatever items were already selected.
            activity.adapter.setSelectMode(true)
            var flag = 0
            for (i in 0 until activity.items.size) {

                if (activity.items[i].isSelected && !activity.items[i].isFolder) {
                    ++flag
                }
            }

            // Rename is hidden once two or more files are selected, and folders are not counted.
            // With fewer than two, nothing is changed here, so the button keeps its current
            // visibility.
            if(flag>1){
                activity.findViewById<TextView>(R.id.tv_rename).visibility = View.GONE
            }
        }


        /**
         * The default key is the keyword last searched for, at first the one from the launching
         * intent. When that is null it becomes "", which search ignores.
         */
        private fun refreshData(
            activity: SearchResultActivity,
            key: String = activity.keyword ?: ""
        ) {

            activity.search(key)


        }


        /**
         * Leaves selection mode and hides both action bars without touching any item data.
         */
        private fun onCancelClick(
            activity: SearchResultActivity,
            it: View
        ) {
            activity.findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            activity.findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
            activity.adapter.setSelectMode(false)

        }

        /**
         * Used by the delete confirm listener. Repeated calls reuse the single dialog instance
         * that showLoadingDialog creates.
         */
        private fun showLoadingDialogOf(activity: SearchResultActivity) {
            activity.showLoadingDialog()
        }

        private fun onCloseClick(
            activity: SearchResultActivity,
            it: View
        ) {
            activity.finish()
        }

        private fun onBackClick(
            activity: SearchResultActivity,
            it: View
        ) {

            activity.finish()

        }

        /**
         * Collects every path of every selected item into one list, parsing each pathsJson as a
         * JSON array of strings. For example, two selected items holding ["a.jpg","b.jpg"] and
         * ["c.jpg"] yield three File objects. Items with a null or empty pathsJson add nothing.
         */
        private fun onShareClick(
            activity: SearchResultActivity,
            it: View
        ) {
            var paths = ArrayList<File>()
            if (activity.items!=null&&activity.items.size>0) {
                for (i in 0 until activity.items.size) {
                    if (activity.items[i].isSelected) {
                        if (activity.items[i].pathsJson != null && activity.items[i].pathsJson.isNotEmpty()) {
                            val type: Type =
                                object : TypeToken<List<String>>() {}.type
                            var resultUrls: List<String> =
                                Gson().fromJson(activity.items[i].pathsJson, type)
                            for (j in 0 until resultUrls.size) {
                                paths.add(File(resultUrls[j]))
                            }


                        }
                    }
                }
            }
            // Called even when no path was gathered, so uploadFiles receives an empty list if
            // nothing qualified.
            ShareUtils.uploadFiles(activity,paths)
            // Selection ends right after the files are handed off, whatever uploadFiles then does
            // with them.
            activity.adapter.setSelectMode(false)

            activity.findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
            activity.findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE

        }

        private fun onRenameClick(
            activity: SearchResultActivity,
            it: View
        ) {
            if (activity.items!=null&&activity.items.size>0) {
                for (i in 0 until activity.items.size) {
                    // showRenameDialog is called for each selected item that has paths. The dialog
                    // is one shared instance whose listener is replaced on each call, so when
                    // several items qualify, the last index's listener and name are the ones left
                    // in place.
                    if (activity.items[i].isSelected) {
                        if (activity.items[i].pathsJson != null && activity.items[i].pathsJson.isNotEmpty()) {
                            activity.showRenameDialog(i, "renmae_search_fifle")
                        }
                    }
                }
            }
        }

        /**
         * Deletes the selected results after confirmation. The dialog is built once and kept, but
         * its listener is reassigned on every click.
         */
        private fun onDeleteClick(
            activity: SearchResultActivity,
            it: View
        ) {
            if (activity.confirmDialog == null) {
                activity.confirmDialog = ConfirmDialog(
                    activity, "温馨提示", "确定删除该文件吗？", true
                )
            }
            activity.confirmDialog?.setOnConfirmListener(
                object : ConfirmDialog.OnConfirmListener {
                    override fun onConfirm() {


                        if (activity.items != null && activity.items.size > 0) {

                            showLoadingDialogOf(activity)
                            // Walks backwards so that removeAt(i) only shifts entries already
                            // visited; walking forwards would skip the item that follows each
                            // removal.
                            for (i in activity.items.size - 1 downTo 0) {
                                if (activity.items[i].isSelected) {
                                    if (activity.items[i].pathsJson != null && activity.items[i].pathsJson.isNotEmpty()) {


                                        // For the last index this shows the loading dialog a
                                        // second time, and showLoadingDialog reuses the same
                                        // instance.
                                        if (i == activity.items.size - 1) {
                                            showLoadingDialogOf(activity)
                                        }
                                        // The code treats depth 0 as a record deleted directly
                                        // through deleteFile, and depths 1 and 2 as entries nested
                                        // one or two levels inside a folder of allItems, where the
                                        // folder is rewritten instead.
                                        if (activity.items[i].depth == 0) {
                                            activity.viewModel.deleteFile(
                                                activity.items[i],
                                                "search_deleta_fifle"
                                            );
                                            activity.items.removeAt(i)


                                        } else if (activity.items[i].depth == 1) {
                                            // Depth 1: each folder in allItems has its
                                            // childrenJson decoded. The child with the same fileId
                                            // is removed, the list is re-encoded into that folder,
                                            // and the folder is saved with updateFile. Matching
                                            // goes by fileId because the object in items comes
                                            // from a different decoding than this one.
                                            val gson = Gson()
                                            val type: Type =
                                                object : TypeToken<List<FileItem?>?>() {}.type
                                            var isDelete = false
                                            for (d in 0 until activity.allItems.size) {
                                                if (activity.allItems[d].isFolder) {
                                                    if (activity.allItems[d].childrenJson != null && activity.allItems[d].childrenJson.isNotEmpty()) {
                                                        var childDatas: MutableList<FileItem> =
                                                            gson.fromJson(
                                                                activity.allItems[d].childrenJson,
                                                                type
                                                            )
                                                        if (childDatas.size > 0) {
                                                            for (c in childDatas.size - 1 downTo 0) {
                                                                Log.v(
                                                                    "测试",
                                                                    "childDatas : " + childDatas.size + "  d :" + c + "-----datas:" + activity.items.size + "  i" + i
                                                                )
                                                                if (childDatas[c].fileId ==
                                                                    activity.items[i].fileId
                                                                ) {
                                                                    childDatas.removeAt(c);
                                                                    activity.allItems[d].childrenJson =
                                                                        gson.toJson(childDatas)
                                                                    activity.viewModel.updateFile(
                                                                        activity.allItems[d],
                                                                        "search_udapte_fifle"
                                                                    )
                                                                    isDelete = true
                                                                    // This break leaves only the child loop; the scan of
                                                                    // the remaining folders in allItems goes on, so
                                                                    // another folder holding the same fileId would be
                                                                    // rewritten too.
                                                                    break
                                                                }

                                                            }
                                                        }


                                                    }
                                                }
                                            }
                                            // When no parent held the fileId, the row stays in
                                            // items.
                                            if (isDelete) {
                                                activity.items.removeAt(i);
                                            }

                                        } else if (activity.items[i].depth == 2) {
                                            // Depth 2 runs the same search one level deeper,
                                            // through each subfolder of each top-level folder.
                                            // Both levels are re-encoded, the inner list into the
                                            // subfolder and then the subfolder list into the
                                            // top-level folder, and only the top-level folder is
                                            // passed to updateFile.
                                            val gson = Gson()
                                            val type: Type =
                                                object : TypeToken<List<FileItem?>?>() {}.type
                                            var isDelete = false
                                            for (d in 0 until activity.allItems.size) {
                                                if (activity.allItems[d].isFolder) {
                                                    if (activity.allItems[d].childrenJson != null && activity.allItems[d].childrenJson.isNotEmpty()) {
                                                        var childDatas: MutableList<FileItem> =
                                                            gson.fromJson(
                                                                activity.allItems[d].childrenJson,
                                                                type
                                                            )
                                                        if (childDatas.size > 0) {
                                                            for (c in 0 until childDatas.size) {
                                                                if (childDatas[c].isFolder) {
                                                                    if (childDatas[c].childrenJson != null && childDatas[c].childrenJson.isNotEmpty()) {
                                                                        var nextDatas: MutableList<FileItem> =
                                                                            gson.fromJson(
                                                                                childDatas[c].childrenJson,
                                                                                type
                                                                            )
                                                                        for (n in nextDatas.size - 1 downTo 0) {
                                                                            if (nextDatas[n].fileId ==
                                                                                activity.items[i].fileId
                                                                            ) {
                                                                                nextDatas.removeAt(n);
                                                                                childDatas[c].childrenJson =
                                                                                    gson.toJson(
                                                                                        nextDatas
                                                                                    )
                                                                                activity.allItems[d].childrenJson =
                                                                                    gson.toJson(
                                                                                        childDatas
                                                                                    )
                                                                                activity.viewModel.updateFile(
                                                                                    activity.allItems[d],
                                                                                    "search_udapte_fifle"
                                                                                )
                                                                                isDelete = true
                                                                                break
                                                                            }

                                                                        }


                                                                    }
                                                                }
                                                            }


                                                        }


                                                    }
                                                }
                                            }
                                            if (isDelete) {
                                                activity.items.removeAt(i);
                                            }


                                        }


                                        // A new observer is attached for each item processed in
                                        // this pass. When the view model reports either of the two
                                        // tags used above, it sets the isrefresh preference and
                                        // redraws the list. On any non-null key it also hides both
                                        // bars and dismisses the loading dialog.
                                        activity.viewModel.currentFileKey
                                            .observe(activity) { it ->
                                            if (it != null) {
                                                if (it == "search_deleta_fifle" || it == "search_udapte_fifle") {
                                                    Prefs.put(
                                                        "isrefresh",
                                                        true
                                                    )
                                                    activity.adapter.notifyDataSetChanged()


                                                }

                                                activity.findViewById<LinearLayout>(R.id.ly_top_file).visibility =
                                                    View.GONE
                                                activity.findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                                                    View.GONE
                                                activity.loadingDialog?.dismiss()
                                            }
                                        }
                                    }

                                }


                            }

                        }

                    }

                })

            // Title and message are set again after show on every click.
            activity.confirmDialog?.show()
            activity.confirmDialog!!.setTitle("确定删除该文件吗？")
            activity.confirmDialog?.setMessage("温馨提示")

        }

        /**
         * Opens the tapped result. Types 3 and 6 go to the photo view screen with depth fixed at
         * 0; every other type goes to PhotoDetailActivity with an id resolved from allItems. Only
         * items with a non-empty pathsJson open anything, but selection mode ends either way.
         */
        private fun onItemClick(
            activity: SearchResultActivity,
            madapter: BaseQuickAdapter<*, *>,
            view: View,
            positon: Int
        ) {
            if (activity.items[positon].type != 3 && activity.items[positon].type != 6) {
                if (activity.items[positon].pathsJson != null && activity.items[positon].pathsJson.isNotEmpty()) {
                    val resultUrls = ArrayList<String>()
                    //解析json为数组对象，需要传递一个TypeToken对象
                    val type: Type =
                        object : TypeToken<List<String>>() {}.type

                    var photos = Gson().fromJson<List<String>>(
                        activity.items[positon].pathsJson,
                        type
                    )
                    for (j in 0 until photos.size) {
                        resultUrls.add(photos[j])
                    }
                    var typeStr = activity.getType(activity.items[positon].type)
                    // fileId!! throws if the record has no fileId.
                    var photo = Photo(
                        resultUrls, typeStr, activity.items[positon].name, activity.items[positon].cardType,
                        activity.items[positon].depth, activity.items[positon].fileId!!
                    )

                    // id stays 0 when no owning record is found.
                    var id = 0
                    // A top-level item passes its own id. Nested items pass the id of the
                    // top-level folder that holds them, found by fileId.
                    if (activity.items[positon].depth == 0) {

                        id = activity.items[positon].id
                    } else {
                        if (activity.items[positon].depth == 1) {
                            val gson = Gson()
                            //解析json为数组对象，需要传递一个TypeToken对象
                            val type: Type =
                                object : TypeToken<List<FileItem?>?>() {}.type
                            for (i in 0 until activity.allItems.size) {
                                if (activity.allItems[i].isFolder) {
                                    if (activity.allItems[i].childrenJson != null && activity.allItems[i].childrenJson.isNotEmpty()) {
                                        var childDatas: List<FileItem> = gson.fromJson(
                                            activity.allItems[i].childrenJson,
                                            type
                                        )
                                        if (childDatas.size > 0) {

                                            // The break only leaves this folder's child loop, so
                                            // if several top-level folders held the same fileId,
                                            // the last one scanned would set id. Example: a
                                            // depth-1 item whose fileId sits in the children of
                                            // the folder with id 7 sends id 7.
                                            for (c in childDatas.size - 1 downTo 0) {
                                                if (childDatas[c].fileId == activity.items[positon].fileId) {

                                                    id = activity.allItems[i].id
                                                    break
                                                }
                                            }
                                        }
                                    }
                                }

                            }

                        } else if (activity.items[positon].depth == 2) {
                            val gson = Gson()
                            val type: Type =
                                object : TypeToken<List<FileItem?>?>() {}.type
                            // Depth 2 looks in the children of each subfolder, yet still reports
                            // the top-level folder's id, not the subfolder's.
                            for (i in 0 until activity.allItems.size) {
                                if (activity.allItems[i].isFolder) {

                                    if (activity.allItems[i].childrenJson != null && activity.allItems[i].childrenJson.isNotEmpty()) {
                                        var childDatas: List<FileItem> = gson.fromJson(
                                            activity.allItems[i].childrenJson,
                                            type
                                        )
                                        if (childDatas.size > 0) {
                                            for (c in 0 until childDatas.size) {
                                                if (childDatas[c].isFolder) {
                                                    if (childDatas[c].childrenJson != null && childDatas[c].childrenJson.isNotEmpty()) {
                                                        var nextDatas: List<FileItem> =
                                                            gson.fromJson(
                                                                childDatas[c].childrenJson,
                                                                type
                                                            )
                                                        for (n in nextDatas.size - 1 downTo 0) {
                                                            if (nextDatas[n].fileId ==
                                                                activity.items[positon].fileId
                                                            ) {
                                                                id = activity.allItems[i].id
                                                                break
                                                            }

                                                        }

                                                    }
                                                }
                                            }


                                        }
                                    }
                                }

                            }


                        }

                    }
                    activity.startActivity(
                        Intent(
                            activity,
                            PhotoDetailActivity::class.java
                        ).putExtra("id", id)
                            .putExtra("photos", photo)
                    );

                }
            } else {
                if (activity.items[positon].pathsJson != null && activity.items[positon].pathsJson.isNotEmpty()) {
                    val resultUrls = ArrayList<String>()
                    //解析json为数组对象，需要传递一个TypeToken对象
                    val type: Type =
                        object : TypeToken<List<String>>() {}.type

                    var photos = Gson().fromJson<List<String>>(
                        activity.items[positon].pathsJson,
                        type
                    )
                    for (j in 0 until photos.size) {
                        resultUrls.add(photos[j])
                    }
                    var typeStr = activity.getType(activity.items[positon].type)
                    val photo = Photo(
                        resultUrls, typeStr, activity.items[positon].name, activity.items[positon].cardType,
                        0, activity.items[positon].fileId!!
                    )

                    activity.startActivity(
                        Intent(
                            activity,
                            FileDetailActivity::class.java
                        ).putExtra("photos", photo)
                    );
                }
            }

            // Runs whether or not a screen was started.
            activity.adapter.setSelectMode(false)

            activity.findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
            activity.findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE


        }

        /**
         * Rebuilds both lists from the view model's full file list. A null list leaves the
         * previous results untouched; an empty list clears items, so the adapter gets no rows.
         */
        private fun onSearchResult(
            activity: SearchResultActivity,
            keyword: String,
            allDatas: List<FileItem>?
        ) {
            if (null != allDatas) {
                activity.allItems = allDatas
                activity.items = ArrayList()
                if (allDatas.size > 0) {

                    val gson = Gson()
                    //解析json为数组对象，需要传递一个TypeToken对象
                    val type: Type =
                        object : TypeToken<List<FileItem?>?>() {}.type
                    // Up to three levels are searched. Top-level files are matched by name.
                    // Anything else, whether a folder or a non-matching file, has its childrenJson
                    // decoded and its children checked the same way. Their non-matching entries in
                    // turn expose grandchildren, which are added on a name match whether or not
                    // they are folders. Example: the keyword "inv" and a top-level folder holding
                    // a file "invoice" and a folder that holds "invite" give items [invoice,
                    // invite].
                    for (i in 0 until allDatas.size) {
                        // The match is case-sensitive, since contains uses its default ignoreCase
                        // of false.
                        if (!allDatas[i].isFolder && allDatas[i].name.contains(
                                keyword
                            )
                        ) {

                            activity.items.add(allDatas[i])
                        } else {
                            if (allDatas[i].childrenJson != null && allDatas[i].childrenJson.isNotEmpty()) {
                                var childrens = gson.fromJson<List<FileItem>>(
                                    allDatas[i].childrenJson,
                                    type
                                )
                                for (j in 0 until childrens.size) {
                                    if (!childrens[j].isFolder && childrens[j].name.contains(
                                            keyword
                                        )
                                    ) {
                                        activity.items.add(childrens[j])
                                    } else {
                                        if (childrens[j].childrenJson != null && childrens[j].childrenJson.isNotEmpty()) {

                                            var childrens2 =
                                                gson.fromJson<List<FileItem>>(
                                                    childrens[j].childrenJson,
                                                    type
                                                )

                                            for (k in 0 until childrens2.size) {
                                                if (childrens2[k].name.contains(
                                                        keyword
                                                    )
                                                ) {
                                                    activity.items.add(childrens2[k])
                                                }
                                            }

                                        }
                                    }
                                }


                            }

                        }
                    }

                    // Only reached for a non-empty source list, so an empty result does not end
                    // the refresh animation here; onRefresh ends it itself.
                    activity.findViewById<SmartRefreshLayout>(R.id.sry_content).finishRefresh()


                }
                // The adapter receives items, so the positions in its callbacks index straight
                // into items.
                activity.adapter.setNewData(activity.items)
            }

        }

        /**
         * Entry point for the keyboard search action; by this point key is trimmed and non-empty.
         */
        private fun searchKeyword(
            activity: SearchResultActivity,
            key: String
        ) {
            // A refresh or a return to this screen searches for this key from now on.
            activity.keyword = key
            activity.search(key)
        }


    }
    /**
     * Created on first use by showLoadingDialog and dismissed by the delete observer.
     */
    private var loadingDialog: FolderSelectDialog? = null

    /**
     * Built on the first rename with that item's name; later calls only refresh its texts and
     * listener.
     */
    private var renameDialog: RenameDialog? = null

    /**
     * Left empty; data is loaded from onResume through refreshData.
     */
    override fun initData() {
    }

    /**
     * Runs the search again, with the remembered keyword, each time the screen returns to the
     * foreground.
     */
    override fun onResume() {
        super.onResume()
        refreshData(this)
    }

    /**
     * The view model comes from Koin's getViewModel, scoped to this activity.
     */
    override fun createViewModel(): RecognitionViewModel {

        return getViewModel(RecognitionViewModel::class)

    }

    /**
     * Does nothing for a null or empty key. Otherwise it asks the view model to load the file list
     * and observes photoFileList, handing each emitted list with this key to onSearchResult. Every
     * call adds a further observer that holds its own key.
     */
    fun search(keyStr: String?) {
        if (keyStr != null && keyStr.isNotEmpty()) {
            viewModel.queryFileList();
            viewModel.photoFileList.observe(this) { it -> onSearchResult(this, keyStr, it) };
        }

    }

    /**
     * Label for the numeric record type, passed into Photo. Values 1 to 10 have their own labels,
     * and every other value, including 0, gets the default.
     */
    private fun getType(type: Int): String {
        return when (type) {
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
    }

    /**
     * i indexes items, and tag is passed on to RenameListener together with the activity and the
     * index.
     */
    fun showRenameDialog(i: Int, tag: String) {
        if (renameDialog == null) {
            renameDialog =
                RenameDialog(this, "重命名", content = items[i].name)
        }
        renameDialog?.setOnConfirmListener(RenameListener(tag, this@SearchResultActivity, i))
        renameDialog?.show()
        // The text is set again after show because the dialog receives a name from its constructor
        // only the first time.
        renameDialog?.setTexts("重命名", content = items[i].name)
    }

    /**
     * One loading dialog per activity, shown through the fragment manager.
     */
    fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog =
                FolderSelectDialog(this, 1)

        }
        loadingDialog?.show(supportFragmentManager)
    }


    /**
     * Full, unfiltered list from the last search result. Delete and item-open use it to find the
     * top-level folder that stores a nested item.
     */
    var allItems: List<FileItem> = ArrayList()
    /**
     * Flattened matches shown in the list. Indices equal adapter positions, and delete removes
     * entries from it directly.
     */
    var items: MutableList<FileItem> = ArrayList()
    /**
     * Created on the first delete and kept for later ones.
     */
    private var confirmDialog: ConfirmDialog? = null
    /**
     * Current search term, read from the launching intent in initContent and replaced by
     * searchKeyword. It is null until set.
     */
    private var keyword: String? = null
    /**
     * Built lazily on first access and kept for the activity's lifetime.
     */
    val adapter by lazy { FileAdapter(this) }
    /**
     * Pull-to-refresh repeats the current search and ends the refresh animation at once, without
     * waiting for results. Both action bars are hidden, though the adapter's select mode is not
     * changed here.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshData(this)

        findViewById<SmartRefreshLayout>(R.id.sry_content).finishRefresh()
        findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
    }

    override fun initContent(savedInstanceState: Bundle?) {
        // Sets two flags in the shared preferences store each time the screen is built.
        Prefs.put("isFirst",true)
        Prefs.put("isFirst2",true)
        // keyword stays null when the intent lacks the extra, and the search then does nothing.
        if (intent != null) {
            keyword = intent.getStringExtra("keyword")
        }
        findViewById<SmartRefreshLayout>(R.id.sry_content).setEnableRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.sry_content).setOnRefreshListener(this)
        GuideHelper.bind(this, findViewById<LinearLayout>(R.id.ly_search))
        // Both the back icon and tv_cancle close the screen; tv_cancel, a different view, only
        // leaves selection mode.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackClick(
                this,
                it
            )
        }
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            onCloseClick(
                this,
                it
            )
        }

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            onCancelClick(
                this,
                it
            )
        }
        findViewById<TextView>(R.id.tv_all_selector).setOnClickListener {
            onSelectAllClick(
                this,
                it
            )
        }

        findViewById<EditText>(R.id.et_search_content).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(
                v: TextView?, actionId: Int,
                event: KeyEvent?
            ): Boolean {
                // Only the keyboard's search action is handled; input that is blank after trimming
                // shows a toast instead of searching.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    var key = v!!.text.toString().trim()
                    if (key.isNotEmpty()) {
                        searchKeyword(this@SearchResultActivity, key)
                    } else {
                        ToastUtils.show("搜索内容不能为空")
                    }
                    return true
                }
                // Other actions are not consumed, so the editor's default handling applies.
                return false
            }
        })

        findViewById<TextView>(R.id.tv_share).setOnClickListener {
            onShareClick(
                this,
                it
            )
        }
        findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            onDeleteClick(
                this,
                it
            )
        }
        findViewById<TextView>(R.id.tv_rename).setOnClickListener {
            onRenameClick(
                this,
                it
            )
        }


        findViewById<RecyclerView>(R.id.rv_document).adapter = adapter

        // Inflated without a parent; the adapter shows it when it has no data.
        var emptyView = LayoutInflater.from(this).inflate(R.layout.duod_layout_empty, null);
        adapter.setEmptyView(emptyView)

        adapter.setOnItemChildClickListener(
            object : OnItemChildClickListener {
                override fun onItemChildClick(
                    madapter: BaseQuickAdapter<*, *>,
                    view: View,
                    position: Int
                ) {
                    // Only the selection icon reacts. After the adapter toggles the row, selected
                    // non-folder items are counted: rename shows for at most one, and both bars
                    // show only when at least one file is selected. For example, two selected
                    // files hide rename and show the bars, while a selection of only folders hides
                    // the bars.
                    if (view.id == R.id.iv_selected_item) {
                        adapter.setSelected(position)
                        var flag = 0
                        for (i in 0 until items.size) {

                            if (items[i].isSelected && !items[i].isFolder) {
                                ++flag
                            }
                        }

                        if(flag>=2){
                            findViewById<TextView>(R.id.tv_rename).visibility = View.GONE
                        }else{

                            findViewById<TextView>(R.id.tv_rename).visibility = View.VISIBLE
                        }
                        if (flag == 0) {
                            findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                                View.GONE
                            findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
                        } else {
                            findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                                View.VISIBLE
                            findViewById<LinearLayout>(R.id.ly_top_file).visibility =
                                View.VISIBLE
                        }
                    }
                }
            })

        // Row taps open the item through onItemClick.
        adapter.setOnItemClickListener { madapter, view, positon ->
            onItemClick(
                this,
                madapter,
                view,
                positon
            )
        }


    }

    /**
     * Nothing is observed here; observers are attached in search and in the delete confirm
     * listener.
     */
    @SuppressLint("SuspiciousIndentation")
    override fun observeViewModel() {
    }

}
