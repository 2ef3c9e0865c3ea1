/*
 * After a confirm dialog, deletes the selected documents from the list the fragment currently
 * shows, then brings back the top bar and hides the file bar and the action bar. The dialog is
 * created once and kept on the fragment. How the deletion is saved depends on listMode.
 */
package com.allevan.jterejsjs.document

import android.view.View
import com.google.gson.Gson
import common.ui.dialog.ConfirmDialog

/**
 * 底栏的删除(tv_delete; 分享是 LoadSelectedFilesAction): 确认后删掉选中的文档。顶层的文档是一条记录,
 * 直接删除; 文件夹里的文档从上级的 childrenJson 中去掉, 再保存顶层那一条。
 */
class DeleteSelectedAction(private val fragment: DocumentListFragment) : () -> Unit {
    override operator fun invoke() {
        if (fragment.confirmDialog == null) {
            fragment.confirmDialog = ConfirmDialog(fragment.requireActivity(), "温馨提示", "确定删除该文件吗？", true)
        }
        // The listener is set again on every call, so the shared dialog always runs this deletion.
        fragment.confirmDialog!!.setOnConfirmListener { deleteSelected() }
        fragment.confirmDialog!!.show()
    }

    private fun deleteSelected() {
        val list = fragment.currentList()
        // An item counts only if it is selected and has a non-empty pathsJson; a selected item
        // with empty pathsJson is kept.
        val selected = list.filter { it.isSelected && it.pathsJson.isNotEmpty() }
        list.removeAll(selected)
        // 选中状态不写进上级的 JSON
        fragment.adapter.setSelectMode(false)
        val gson = Gson()
        when (fragment.listMode) {
            0 -> for (item in selected) fragment.viewModel.deleteFile(item, "delete_file")
            1 -> {
                // In mode 1, the open folder's shortened list is written into its top-level
                // record. In mode 2, the subfolder's list goes into its parent, and the parent is
                // written into the top-level record. In both modes only that one row is updated.
                fragment.fileList[fragment.folderIndex].childrenJson = gson.toJson(fragment.foldList)
                fragment.viewModel.updateFile(fragment.fileList[fragment.folderIndex], "delete_file")
            }
            2 -> {
                fragment.foldList[fragment.subFolderIndex].childrenJson = gson.toJson(fragment.subFoldList)
                fragment.fileList[fragment.folderIndex].childrenJson = gson.toJson(fragment.foldList)
                fragment.viewModel.updateFile(fragment.fileList[fragment.folderIndex], "delete_file")
            }
        }
        fragment.ly_top.visibility = View.VISIBLE
        fragment.ly_top_file.visibility = View.GONE
        fragment.ly_buttom_action.visibility = View.GONE
    }
}
