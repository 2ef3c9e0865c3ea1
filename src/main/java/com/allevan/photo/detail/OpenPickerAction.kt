/*
 * Opens the camera screen so more pictures can be added to the current photo, as long as it holds
 * fewer than 20 paths; otherwise it shows a toast. The screen's result comes back to the activity
 * under request code 600.
 */
package com.allevan.photo.detail

import android.content.Intent
import com.allevan.camera.CameraActivity
import common.util.support.ToastHelper

class OpenPickerAction(private val activity: PhotoDetailActivity) : () -> Unit {
    override fun invoke() {
        val photo = activity.photo!!
        val photoPathList2 = photo.paths
        if (photoPathList2.size < 20) {
            val intent = Intent(activity, CameraActivity::class.java)
            intent.putExtra("contentType", activity.selectedType)
                .putExtra("isagin", 2)
            val photo2 = activity.photo!!
            val photoPathList3 = photo2.paths
            // This is how many more pictures may be added, for example 13 existing paths leave 7.
            intent.putExtra("isSelectorqNumber", 20 - photoPathList3.size)
                .putExtra("cardType", activity.selectedTypeName)
            activity.startActivityForResult(intent, 600)
        } else {
            ToastHelper.show("当前已有20张图片，不可继续添加")
        }
    }
}
