/*
 * Saves a rename chosen in the search results. onConfirm renames the item at index in
 * activity.items and stamps its modified time. A depth-0 item is saved as it is. A deeper item is
 * written into the JSON children of its top-level record in activity.allItems, and that record is
 * what gets saved. Saving goes through the view model with tag. When currentFileKey reports the
 * same tag, selection mode ends and both action bars are hidden.
 */
package com.allevan.jterejsjs.document

import android.view.View
import android.widget.LinearLayout
import app.database.bean.PhotoDaoBean as FileItem
import com.google.gson.Gson
import com.jj.scan.farahead.R
import common.dialog.input.InputDialog as RenameDialog

/**
 * 搜索结果里的重命名。顶层的文档是一条记录, 直接保存; 文件夹里的文档改的是顶层那条记录的
 * childrenJson 中的同一项(按 fileId 找), 再保存顶层那一条。
 */
class RenameListener(private val tag: String, private val activity: SearchResultActivity, private val index: Int) :
    RenameDialog.OnConfirmListener {

    override fun onConfirm(content: String) {
        val item = activity.items[index]
        item.name = content
        item.modifiedTime = System.currentTimeMillis()
        // When no top-level record holds the item, renameInParent returns null and nothing is
        // saved; the new name stays only on the in-memory item.
        val record = if (item.depth == 0) item else renameInParent(item) ?: return
        activity.viewModel.updateFile(record, tag)
        activity.viewModel.currentFileKey.observe(activity) { key ->
            if (key == tag) {
                activity.adapter.setSelectMode(false)
                activity.findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            }
        }
    }

    /**
     * Walks only two levels: depth 1 matches a child of a top folder, and depth 2 matches a child
     * of a child folder. Each changed level is serialized back inner first, so the top record's
     * childrenJson includes the updated grandchild.
     */
    private fun renameInParent(item: FileItem): FileItem? {
        val gson = Gson()
        val type = ItemListTypeTokenA().type
        for (top in activity.allItems) {
            if (!top.isFolder || top.childrenJson.isEmpty()) continue
            val children: MutableList<FileItem> = gson.fromJson(top.childrenJson, type)
            for (child in children) {
                if (item.depth == 1 && child.fileId == item.fileId) {
                    child.name = item.name
                    child.modifiedTime = item.modifiedTime
                    top.childrenJson = gson.toJson(children)
                    return top
                }
                if (item.depth == 2 && child.isFolder && child.childrenJson.isNotEmpty()) {
                    val grandChildren: MutableList<FileItem> = gson.fromJson(child.childrenJson, type)
                    // A child folder that does not hold the item moves on to the next child
                    // instead of returning.
                    val found = grandChildren.firstOrNull { it.fileId == item.fileId } ?: continue
                    found.name = item.name
                    found.modifiedTime = item.modifiedTime
                    child.childrenJson = gson.toJson(grandChildren)
                    top.childrenJson = gson.toJson(children)
                    return top
                }
            }
        }
        return null
    }
}
