package com.allevan.jterejsjs.document

import android.view.View
import android.widget.LinearLayout

import com.google.gson.Gson
import com.jj.scan.farahead.R.id

import java.io.File

import common.file.upload.helper.UploadHelper as FileShareUtil

class LoadSelectedFilesAction(private val fragment: DocumentListFragment) : () -> Unit {
    override operator fun invoke() {
        //将选择的项添加到
        val allDirectories = ArrayList<File>()

        // Collects the file paths of every selected item in currentDisplay.
        val mList = currentDisplay(fragment)
        if (mList != null && mList.isNotEmpty()) {
            for (i in 0 until mList.size) {
                if ((mList[i]).isSelected) {
                    // Null or empty JSON is skipped, because Gson returns null for empty input and
                    // reading size would then throw.
                    if ((currentDisplay(fragment)[i]).filePathsJson
                            .isNullOrEmpty()
                    )
                        continue
                    val pType = FileListTypeToken().type
                    val selectedFiles = Gson()
                        .fromJson<List<String>>(
                            (currentDisplay(fragment)[i]).filePathsJson,
                            pType
                        )
                    for (i in 0 until (selectedFiles).size) {
                        allDirectories.add(File(selectedFiles[i]))
                    }
                }
            }
        }
        // Sharing runs even when nothing was collected. The top bars are then restored and
        // selection mode ends.
        FileShareUtil.uploadFiles(fragment.requireActivity(), allDirectories)
        (fragment.findCachedViewById(id.ly_top) as LinearLayout).visibility = View.VISIBLE
        (fragment.findCachedViewById(id.ly_top_file) as LinearLayout).visibility = View.GONE
        (fragment.findCachedViewById(id.ly_buttom_action) as LinearLayout).visibility = View.GONE
        foldAdapter(fragment).setSelectMode(false)
    }
}
