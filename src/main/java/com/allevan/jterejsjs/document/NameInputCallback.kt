/*
 * Handles confirmation of the folder-name dialog by creating a folder item at the level the
 * fragment shows. With listMode 0 the folder goes in at the top level (depth 0) through the view
 * model. It is added to fileList once the inserted row id comes back. With listMode 1 it is added
 * to foldList at depth 1, and the parent entry's childrenJson is rewritten and saved. isReversed
 * decides whether the new item goes at the end or the front.
 */
package com.allevan.jterejsjs.document

import android.annotation.SuppressLint

import com.google.gson.Gson
import com.app.ui.RecognitionViewModel
import common.util.support.ToastHelper

import app.database.bean.PhotoDaoBean as FileItem
import common.dialog.input.InputDialog as NameInputDialog

// 回调接口实现
class NameInputCallback(private val fragment:DocumentListFragment) :
    NameInputDialog.OnConfirmListener {
    @SuppressLint("SuspiciousIndentation")
    override fun onConfirm(content: String) {
        if (content.isEmpty()) {
            ToastHelper.show("文件夹名称不能为空")
            return
        }
        if(fragment.listMode == 0) {
            //新建文件夹
            val item = FileItem().apply {
                isFolder = true
                name = content
                // fileId is the current time in milliseconds, which SortByFirstKeyComparator uses
                // as creation order.
                fileId = System.currentTimeMillis()
                depth = 0
            }
            fragment.viewModel.insertFile(item, "complate_insert_flod")
            val viewModel: RecognitionViewModel = fragment.viewModel
            viewModel.insertedRowId.observe(fragment) { id ->
                item.id = id.toInt()
                if (!fragment.isReversed) {
                    fragment.fileList.add(item)
                } else {
                    fragment.fileList.add(0, item)
                }
                fragment.currentList()
                fragment.adapter.notifyDataSetChanged()
            }

        }
        else if(fragment.listMode == 1)
        {
            val item = FileItem().apply {
                isFolder = true
                name = content
                fileId = System.currentTimeMillis()
                depth = 1
            }
            //插入文件
            if (!fragment.isReversed) {
                fragment.foldList.add(item)
            } else {
                fragment.foldList.add(0,item)
            }
            val gson = Gson()
            // The whole child list is written back as JSON into the parent entry at folderIndex,
            // so the folder's contents are saved inside that entry.
            fragment.fileList[fragment.folderIndex].childrenJson = gson.toJson(fragment.foldList)
            fragment.viewModel.updateFile(
                fragment.fileList[fragment.folderIndex],"complate_update_fold"
            )
            fragment.viewModel.currentFileKey.observe(fragment) { key ->
                if(key == "complate_update_fold")
                {
                    fragment.currentList()
                    fragment.adapter.notifyDataSetChanged()
                }
            }
        }
    }
}
