/*
 * Gathers every file path stored in the selected entries of the fragment's current list and passes
 * them to the upload helper. It then leaves selection mode by showing the top bar and hiding the
 * file bar and action bar. Each selected entry keeps its paths as a JSON string array. Entries
 * with null or empty JSON are skipped.
 */
package com.allevan.jterejsjs.document

import android.view.View

import com.google.gson.Gson

import java.io.File

import common.file.upload.helper.UploadHelper as FileShareUtil

class LoadSelectedFilesAction(private val fragment: DocumentListFragment) : () -> Unit {
    override operator fun invoke() {
        //将选择的项添加到
        val allDirectories = ArrayList<File>()

        val mList = fragment.currentList()
        if (mList != null && mList.isNotEmpty()) {
            for (i in 0 until mList.size) {
                if ((mList[i]).isSelected) {
                    if ((fragment.currentList()[i]).pathsJson
                            .isNullOrEmpty()
                    )
                        continue
                    val pType = FileListTypeToken().type
                    val selectedFiles = Gson()
                        .fromJson<List<String>>(
                            (fragment.currentList()[i]).pathsJson,
                            pType
                        )
                    for (i in 0 until (selectedFiles).size) {
                        allDirectories.add(File(selectedFiles[i]))
                    }
                }
            }
        }
        // The upload call still runs when nothing is selected, and it then gets an empty list.
        FileShareUtil.uploadFiles(fragment.requireActivity(), allDirectories)
        fragment.ly_top.visibility = View.VISIBLE
        fragment.ly_top_file.visibility = View.GONE
        fragment.ly_buttom_action.visibility = View.GONE
        fragment.adapter.setSelectMode(false)
    }
}
