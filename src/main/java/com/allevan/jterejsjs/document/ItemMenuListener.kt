/*
 * Handles the more-options menu for the item at position in the fragment's current list. Rename is
 * passed to the fragment. Move opens a FolderPickerDialog, and once a destination is chosen,
 * moveTo edits the nested JSON in memory and builds a list of view model calls. runSteps then runs
 * these calls one at a time, waiting for currentFileKey to report move_file before the next, and
 * reloads the fragment when all are done.
 */
package com.allevan.jterejsjs.document

import app.database.bean.PhotoDaoBean as FileItem
import com.app.ui.RecognitionViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.velvatra.folderpicker.FoldDialog
import com.velvatra.folderpicker.FolderPickerDialog
import common.util.support.ToastHelper
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 列表项更多菜单(FoldDialog)的选项: 0 重命名, 1 移动到 FolderPickerDialog 选中的位置。
 */
class ItemMenuListener(
    private val fragment: DocumentListFragment,
    private val position: Int,
    private val adapter: BaseQuickAdapter<*, *>
) : FoldDialog.OptionListener {

    override fun onResult(type: Int, str: String) {
        if (type == 0) {
            fragment.showRenameDialog(position, "renmae_fold")
        } else if (type == 1) {
            fragment.foldDialog?.dismiss()
            // Only documents can move; a folder is refused with a toast.
            if (fragment.currentList()[position].isFolder) {
                ToastHelper.show("文件夹不能移动")
                return
            }
            // 选择框自己查询和新建文件夹, 用页面(Activity)的 ViewModel, 不动列表正在观察的那个
            val picker = FolderPickerDialog(fragment.requireActivity(), fragment.requireActivity().getViewModel<RecognitionViewModel>(), 2)
            picker.listener = object : FolderPickerDialog.OnDestinationChosenListener {
                override fun onDestinationChosen(
                    type: Int, folderDirs: MutableList<FileItem>, level: Int, firstLevelIndex: Int,
                    secondLevelIndex: Int, childDatas: MutableList<FileItem>, nowChildrenDatas: MutableList<FileItem>
                ) {
                    // secondLevelIndex counts only the folders in childDatas, so childDatas is
                    // filtered to folders before indexing. getOrNull gives null when no subfolder
                    // was picked.
                    moveTo(level, folderDirs[firstLevelIndex], childDatas.filter { it.isFolder }.getOrNull(secondLevelIndex))
                }
            }
            picker.show(fragment.childFragmentManager)
        }
    }

    /**
     * level 0: 移到所有文档(成为一条记录); 1: 放进顶层文件夹 folder; 2: 放进 folder 里的子文件夹 subFolder。
     * 先从原处拿掉, 再写进目标, 依次保存后从顶层重新加载。
     */
    private fun moveTo(level: Int, folder: FileItem, subFolder: FileItem?) {
        // Moving to all documents from the top level would change nothing, so the method returns
        // at once.
        if (level == 0 && fragment.listMode == 0) return
        val gson = Gson()
        // The Type into which Gson parses a childrenJson string.
        val listType = ItemListTypeTokenA().type
        // The item is removed before any JSON is rebuilt, so the source lists no longer contain
        // it.
        val item = fragment.currentList().removeAt(position)
        adapter.notifyDataSetChanged()
        var source: FileItem? = null
        // Rebuilds the source's JSON from the fragment's lists, which already lack the item. In
        // mode 2 the subfolder's list is first written into foldList. In mode 0 the item is a row
        // of its own and there is no source.
        if (fragment.listMode == 1) {
            source = fragment.fileList[fragment.folderIndex]
            source.childrenJson = gson.toJson(fragment.foldList)
        } else if (fragment.listMode == 2) {
            fragment.foldList[fragment.subFolderIndex].childrenJson = gson.toJson(fragment.subFoldList)
            source = fragment.fileList[fragment.folderIndex]
            source.childrenJson = gson.toJson(fragment.foldList)
        }
        var target: FileItem? = null
        if (level == 0) {
            // At the top level the item becomes its own record again, and the insert gives it a
            // new id.
            item.depth = 0
        } else {
            // 目标若就是刚改过的那一条, 用列表里的这一份, 两处改动一起保存
            target = fragment.fileList.firstOrNull { it.id == folder.id } ?: folder
            // An empty childrenJson means the folder has no children yet.
            val children: MutableList<FileItem> =
                if (target.childrenJson.isEmpty()) ArrayList() else gson.fromJson(target.childrenJson, listType)
            if (level == 1) {
                item.depth = 1
                children.add(item)
            } else {
                // Finds the subfolder by fileId, which identifies nested items; first throws if
                // none matches.
                val sub = children.first { it.isFolder && it.fileId == subFolder!!.fileId }
                val grandChildren: MutableList<FileItem> =
                    if (sub.childrenJson.isEmpty()) ArrayList() else gson.fromJson(sub.childrenJson, listType)
                item.depth = 2
                grandChildren.add(item)
                sub.childrenJson = gson.toJson(grandChildren)
            }
            // Serialized after the subfolder is changed, so a level-2 move is stored inside the
            // target's JSON.
            target.childrenJson = gson.toJson(children)
        }
        val viewModel = fragment.viewModel
        // From the top level, the original row is deleted; otherwise the source is updated unless
        // it is also the target. Then level 0 inserts the item as a row, and any other level
        // updates the target. For example, folder A to folder B gives update A then update B, and
        // top level to B gives delete then update B.
        val steps = ArrayList<() -> Unit>()
        if (fragment.listMode == 0) steps.add { viewModel.deleteFile(item, "move_file") }
        else if (source !== target) steps.add { viewModel.updateFile(source!!, "move_file") }
        if (target == null) steps.add { viewModel.insertFile(item, "move_file") }
        else steps.add { viewModel.updateFile(target, "move_file") }
        runSteps(steps, 0)
    }

    /**
     * Runs steps[index] and then waits for currentFileKey to report move_file before running the
     * next step. Once past the last step, the fragment reloads from the top level.
     */
    private fun runSteps(steps: List<() -> Unit>, index: Int) {
        if (index == steps.size) {
            fragment.resetData()
            return
        }
        steps[index]()
        fragment.viewModel.currentFileKey.observe(fragment) { key ->
            if (key == "move_file") runSteps(steps, index + 1)
        }
    }
}
