package com.allevan.jterejsjs.document

import android.annotation.SuppressLint

import com.google.gson.Gson
import com.app.ui.RecognitionViewModel

import app.database.bean.PhotoDaoBean as FileItem
import common.dialog.input.InputDialog as NameInputDialog

// 回调接口实现
class NameInputCallback(private val fragment:DocumentListFragment) :
    NameInputDialog.OnConfirmListener {
    /**
     * Mode 0 adds a new top-level item through the view model. Mode 1 adds it to foldList and
     * saves that list as JSON on its parent entry.
     */
    @SuppressLint("SuspiciousIndentation")
    override fun onConfirm(content: String) {
        if(sortMode(fragment) == 0) {
            //新建文件夹
            val item = FileItem().apply {
                isFlod = true
                fileName = content
                fileDate = System.currentTimeMillis()
                pageCount = 0
            }
            // The row id is only known after the insert completes, so the item is added to
            // fileList inside the observer, once its id is set.
            viewModel(fragment).insertItem(item, "complate_insert_flod")
            val viewModel: RecognitionViewModel = viewModel(fragment)
            viewModel.insertedRowId.observe(fragment) { id ->
                item.id = id.toInt()
                // When the list is shown reversed, the new item goes to index 0 so it appears at
                // the head.
                if (!isReversed(fragment)) {
                    fileList(fragment).add(item)
                } else {
                    fileList(fragment).add(0, item)
                }
                currentDisplay(fragment)
                foldAdapter(fragment).notifyDataSetChanged()
            }

        }
        else if(sortMode(fragment) == 1)
        {
            val item = FileItem().apply {
                isFlod = true
                fileName = content
                fileDate = System.currentTimeMillis()
                pageCount = 1
            }
            //插入文件
            if (!isReversed(fragment)) {
                foldList(fragment).add(item)
            } else {
                foldList(fragment).add(0,item)
            }
            val gson = Gson()
            // The parent entry at index sortType holds the whole folder list as JSON. It must be
            // rewritten before updateItem so the saved row includes the new item.
            fileList(fragment)[sortType(fragment)].childJson = gson.toJson(foldList(fragment))
            viewModel(fragment).updateItem(
                fileList(fragment)[sortType(fragment)],"complate_update_fold"
            )
            // Refresh only for this update's key, since currentFileKey also reports other updates.
            viewModel(fragment).currentFileKey.observe(fragment) { key ->
                if(key == "complate_update_fold")
                {
                    currentDisplay(fragment)
                    foldAdapter(fragment).notifyDataSetChanged()
                }
            }
        }
    }
}
