/*
 * Handles a tap on one row of the document list, as a no-argument function bound to a fragment and
 * a row position. Rows of the listed types send their JSON photo paths straight to the photo
 * viewer. Other rows either step one folder level deeper or, for files, open the photo detail
 * screen. Navigation state lives on the fragment: listMode (levels 0, 1 and 2), folderIndex,
 * subFolderIndex, foldList and subFoldList. Each folder step sets listMode before the fragment
 * rebuilds and re-binds its list.
 */
package com.allevan.jterejsjs.document

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.database.bean.PhotoDaoBean as FileItem
import com.allevan.photo.detail.PhotoDetailActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jj.scan.farahead.R
import com.vsarqrqw.yetelkskhd.Photo

/**
 * Implements () -> Unit so it can be passed as a plain callback; position is fixed at
 * construction, so the fragment's current list must still hold that row when invoke runs.
 */
class FileItemClick(private val fragment: DocumentListFragment, position: Int) :
    () -> Unit {
    private val position = position
    override fun invoke() {
        when (fragment.currentList()[position].type) {
            // These item types open the photo viewer directly.
            3, 4, 6, 5, 7, 8 -> {
                // A row with a null or empty pathsJson does nothing here; otherwise the JSON array
                // of strings is copied item by item into photoIdList.
                if (!fragment.currentList()[position].pathsJson.isNullOrEmpty()) {
                    val photoIdList = arrayListOf<String>()

                    val listType = object : TypeToken<List<String>>() {}.type
                    Gson().fromJson<List<String>>(
                        fragment.currentList()[position].pathsJson, listType
                    ).forEach {
                        photoIdList.add(it)
                    }
                    // fileId!! throws if the row has no file id, and listMode is passed as it
                    // stands at tap time.
                    val photos = Photo(
                        photoIdList,
                        fragment.getType(fragment.currentList()[position].type),
                        fragment.currentList()[position].name,
                        fragment.currentList()[position].cardType,
                        fragment.listMode,
                        fragment.currentList()[position].fileId!!
                    )
                    fragment.startActivity(
                        Intent(fragment.requireActivity(), PhotoViewActivity::class.java)
                            .putExtra("photos", photos)
                    )
                }
            }

            else -> {
                // A position at or past the list size skips this whole branch, including the bar
                // changes at its end.
                if (fragment.currentList().size > position) {
                    // Selection mode is switched off before navigating, and the tapped index is
                    // stored only for the current level; at level 2 no index is kept.
                    fragment.adapter.setSelectMode(false)
                    if (fragment.listMode == 0) {
                        fragment.folderIndex = position
                    } else if (fragment.listMode == 1) {
                        fragment.subFolderIndex = position
                    }

                    if (fragment.currentList()[position].isFolder) {
                        fragment.requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.VISIBLE
                        if (fragment.listMode == 0) {
                            fragment.requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility = View.VISIBLE
                            if (fragment.currentList()[position].isFolder) {
                                val type = object : TypeToken<MutableList<FileItem>>() {}.type
                                // In this mode folderIndex was just set to position, so this reads
                                // the tapped row's own children. A null or empty childrenJson
                                // gives an empty foldList and nothing is parsed.
                                if (fragment.currentList()[fragment.folderIndex].childrenJson.isNullOrEmpty()) {
                                    fragment.foldList = mutableListOf()
                                } else {
                                    val parentFileList = Gson().fromJson<MutableList<FileItem>>(
                                        fragment.currentList()[fragment.folderIndex].childrenJson,
                                        type
                                    )
                                    fragment.foldList = parentFileList
                                }
                            }
                            // Mode becomes 1 before the refresh, so updateListByType and setData
                            // work at the new level. The shared refresh below then runs a second
                            // time in this case.
                            fragment.listMode = 1
                            fragment.updateListByType()
                            fragment.adapter.setData(fragment.currentList())
                        } else if (fragment.listMode == 1) {
                            // Example: in mode 1, tapping the folder at row 3 sets subFolderIndex
                            // to 3, fills subFoldList from row 3's children and moves to mode 2.
                            fragment.requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility = View.GONE
                            if (fragment.currentList()[position].isFolder) {
                                val type = object : TypeToken<MutableList<FileItem>>() {}.type
                                if (fragment.currentList()[position].childrenJson.isNullOrEmpty()) {
                                    fragment.subFoldList = mutableListOf()
                                } else {
                                    val parentFileList = Gson().fromJson<MutableList<FileItem>>(
                                        fragment.currentList()[position].childrenJson,
                                        type
                                    )
                                    fragment.subFoldList = parentFileList
                                }
                            }
                            fragment.listMode = 2
                        }
                        // Runs for every folder tap, including in mode 2, where neither a child
                        // list nor the mode changes, so the list is only re-bound.
                        fragment.updateListByType()
                        fragment.adapter.setData(fragment.currentList())
                    } else {
                        if (!fragment.currentList()[position].pathsJson.isNullOrEmpty()) {
                            val photoIdList = arrayListOf<String>()
                            val listType = object : TypeToken<List<String>>() {}.type
                            Gson().fromJson<List<String>>(
                                fragment.currentList()[position].pathsJson, listType
                            ).forEach {
                                photoIdList.add(it)
                            }
                            val photos = Photo(
                                photoIdList,
                                fragment.getType(fragment.currentList()[position].type),
                                fragment.currentList()[position].name,
                                fragment.currentList()[position].cardType,
                                fragment.listMode,
                                fragment.currentList()[position].fileId!!
                            )
                            // The detail id comes from fileList, not currentList. At top level it
                            // is the tapped row's own id; deeper down it is the id of the
                            // top-level folder at folderIndex. Example: open folder 2, then tap
                            // file 0 inside it, and id is fileList[2].id.
                            val id = if (fragment.listMode == 0) {
                                fragment.fileList[position].id
                            } else {
                                fragment.fileList[fragment.folderIndex].id
                            }
                            fragment.startActivity(
                                Intent(fragment.requireActivity(), PhotoDetailActivity::class.java)
                                    .putExtra("id", id)
                                    .putExtra("photos", photos)
                            )
                        }
                    }
                    // These bar changes follow every in-range navigation tap: after a folder
                    // opens, after a file opens, and also when pathsJson was empty and nothing
                    // opened.
                    fragment.requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
                    fragment.requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
                    fragment.requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
                    fragment.requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
                }
            }
        }
    }
}
