/*
 * Handles the option picked in the file-action dialog. Options 0 and 1 ask for storage permission
 * with request code 1 or 2. Option 2 uploads the photo's files. Option 3 renames the item with the
 * text the dialog returns, and any other value is ignored.
 */
package com.allevan.photo.detail

import com.velvatra.folderpicker.FileActionDialog
import java.io.File
import common.file.upload.helper.UploadHelper

class UploadResultCallback(private val activity: PhotoDetailActivity) : FileActionDialog.OptionListener {
    override fun onResult(which: Int, content: String) {
        when (which) {
            0 -> {
                activity.requestStoragePermission(1)
                return
            }
            1 -> {
                activity.requestStoragePermission(2)
                return
            }
            2 -> {
                val photo = activity.photo!!
                val photoPathList = photo.paths
                // A single path goes through uploadFile. Every other size, including zero paths,
                // takes the list branch below, and zero paths means uploadFiles gets an empty
                // list.
                if (photoPathList.size == 1) {
                    val photo2 = activity.photo!!
                    val photoPathList2 = photo2.paths
                    val path = photoPathList2[0]
                    UploadHelper.uploadFile(activity, File(path))
                    return
                }
                val fileList = mutableListOf<File>()
                val photo3 = activity.photo!!
                val photoPathList3 = photo3.paths
                // A File is built for each path in order, so the upload list matches the photo's
                // path order.
                for (i in 0 until photoPathList3.size) {
                    val photo4 = activity.photo!!
                    val photoPathList4 = photo4.paths
                    val path2 = photoPathList4[i]
                    fileList.add(File(path2))
                }
                UploadHelper.uploadFiles(activity, fileList)
            }
            3 -> {
                activity.updateItemName(content)
            }
            else -> return
        }
    }
}
