/*
 * Confirms a retake. If a photo exists, it first shows the pager's current page, then starts
 * CameraActivity for a result.
 */
package com.allevan.camera

import android.content.Intent
import androidx.viewpager2.widget.ViewPager2
import com.jj.scan.farahead.R
import common.ui.dialog.ConfirmDialog

class RetakeConfirmListener(private val activity: ScanActivity) : ConfirmDialog.OnConfirmListener {

    override fun onConfirm() {
        if (activity.photo != null) {
            activity.showPage(activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
        }
        // The activity matches request code 600 when the result returns; the extras carry the
        // content type and card type.
        activity.startActivityForResult(
            Intent(activity, CameraActivity::class.java)
                .putExtra("contentType", activity.contentType)
                .putExtra("isagin", 1)
                .putExtra("isSelectorqNumber", 1)
                .putExtra("cardType", activity.cardType), 600
        )
    }
}
