/*
 * Opens ScanActivity in edit mode with the current photo and content type under request code 1008.
 * The result comes back to PhotoDetailActivity's onActivityResult.
 */
package com.allevan.photo.detail

import android.content.Intent
import com.allevan.camera.ScanActivity

// 编辑: 在扫描页打开当前页面, 保存后以 1009 带回 "photos"
class EditAction(private val activity: PhotoDetailActivity) : () -> Unit {
    override fun invoke() {
        val intent = Intent(activity, ScanActivity::class.java)
        intent.putExtra("photos", activity.photo)
            .putExtra("contentType", activity.selectedType)
            .putExtra("isEdit", true)
        activity.startActivityForResult(intent, 1008)
    }
}
