package com.allevan.jterejsjs.document

import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import app.database.bean.PhotoDaoBean as FileItem
import com.allevan.photo.detail.PhotoDetailActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jj.scan.farahead.R
import com.vsarqrqw.yetelkskhd.Photo

/**
 * Click handler passed as a plain function; position is fixed when it is built, but the item is
 * read from currentDisplay only when it is invoked.
 */
class FileItemClick(private val fragment: DocumentListFragment, position: Int) :
    () -> Unit {
    private val position = position
    override fun invoke() {
        when (fragment.currentDisplay[position].type) {
            // These item types open the photo viewer directly.
            3, 4, 6, 5, 7, 8 -> {
                // Items with null or empty fileJson open nothing.
                if (!fragment.currentDisplay[position].fileJson.isNullOrEmpty()) {
                    val photoIdList = arrayListOf<String>()

                    // Gson needs the full generic type, because List<String> alone is erased at
                    // runtime.
                    val listType = object : TypeToken<List<String>>() {}.type
                    Gson().fromJson<List<String>>(
                        fragment.currentDisplay[position].fileJson, listType
                    ).forEach {
                        photoIdList.add(it)
                    }
                    // The item's timestamp must be non-null; the !! throws otherwise.
                    val photos = Photo(
                        photoIdList,
                        fragment.getTypeName(fragment.currentDisplay[position].type),
                        fragment.currentDisplay[position].title,
                        fragment.currentDisplay[position].path,
                        fragment.mode,
                        fragment.currentDisplay[position].timestamp!!
                    )
                    fragment.startActivity(
                        Intent(fragment.requireActivity(), PhotoViewActivity::class.java)
                            .putExtra("photos", photos)
                    )
                }
            }

            else -> {
                if (fragment.currentDisplay.size > position) {
                    fragment.foldAdapter.setLoading(false)
                    // Only modes 0 and 1 change the folder state; any other mode skips both calls.
                    if (fragment.mode == 0) {
                        fragment.openFolder(position)
                    } else if (fragment.mode == 1) {
                        fragment.setLevel(position)
                    }

                    if (fragment.currentDisplay[position].isFolder) {
                        fragment.requireView().findViewById<TextView>(R.id.tv_back_level).isVisible = true
                        // A folder click moves one level deeper: mode 0 goes to 1, mode 1 goes to
                        // 2, and mode 2 stays as it is.
                        if (fragment.mode == 0) {
                            fragment.requireView().findViewById<ImageView>(R.id.iv_add_fold).isVisible = true
                            if (fragment.currentDisplay[position].isFolder) {
                                val type = object : TypeToken<MutableList<FileItem>>() {}.type
                                // A null or empty foldJson gives an empty folder list rather than
                                // a Gson call.
                                if (fragment.currentDisplay[fragment.sortType].foldJson.isNullOrEmpty()) {
                                    fragment.setFoldList(mutableListOf())
                                } else {
                                    val parentFileList = Gson().fromJson<MutableList<FileItem>>(
                                        fragment.currentDisplay[fragment.sortType].foldJson,
                                        type
                                    )
                                    fragment.setFoldList(parentFileList)
                                }
                            }
                            // The mode is set before the title bar is refreshed and the adapter is
                            // reloaded, so both reflect the new level.
                            fragment.setMode(1)
                            fragment.refreshTitleBar()
                            fragment.foldAdapter.setData(fragment.currentDisplay)
                        } else if (fragment.mode == 1) {
                            fragment.requireView().findViewById<ImageView>(R.id.iv_add_fold).isVisible = false
                            if (fragment.currentDisplay[position].isFolder) {
                                val type = object : TypeToken<MutableList<FileItem>>() {}.type
                                if (fragment.currentDisplay[position].foldJson.isNullOrEmpty()) {
                                    fragment.setSubFoldList(mutableListOf())
                                } else {
                                    val parentFileList = Gson().fromJson<MutableList<FileItem>>(
                                        fragment.currentDisplay[position].foldJson,
                                        type
                                    )
                                    fragment.setSubFoldList(parentFileList)
                                }
                            }
                            fragment.setMode(2)
                        }
                        // This runs for every folder click, so in mode 0 the title and adapter are
                        // refreshed a second time.
                        fragment.refreshTitleBar()
                        fragment.foldAdapter.setData(fragment.currentDisplay)
                    } else {
                        // A non-folder item with no fileJson opens nothing, but the bars below are
                        // still switched.
                        if (!fragment.currentDisplay[position].fileJson.isNullOrEmpty()) {
                            val photoIdList = arrayListOf<String>()
                            val listType = object : TypeToken<List<String>>() {}.type
                            Gson().fromJson<List<String>>(
                                fragment.currentDisplay[position].fileJson, listType
                            ).forEach {
                                photoIdList.add(it)
                            }
                            val photos = Photo(
                                photoIdList,
                                fragment.getTypeName(fragment.currentDisplay[position].type),
                                fragment.currentDisplay[position].title,
                                fragment.currentDisplay[position].path,
                                fragment.mode,
                                fragment.currentDisplay[position].timestamp!!
                            )
                            val id = if (fragment.mode == 0) {
                                fragment.fileList[position].id
                            } else {
                                fragment.fileList[fragment.sortType].id
                            }
                            fragment.startActivity(
                                Intent(fragment.requireActivity(), PhotoDetailActivity::class.java)
                                    .putExtra("id", id)
                                    .putExtra("photos", photos)
                            )
                        }
                    }
                    // Every handled click in this branch hides the action, search and file bars
                    // and shows the top bar, for folders and files alike.
                    fragment.requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).isVisible = false
                    fragment.requireView().findViewById<LinearLayout>(R.id.ly_search).isVisible = false
                    fragment.requireView().findViewById<LinearLayout>(R.id.ly_top_file).isVisible = false
                    fragment.requireView().findViewById<LinearLayout>(R.id.ly_top).isVisible = true
                }
            }
        }
    }
}
