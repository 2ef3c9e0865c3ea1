package com.allevan.camera

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.jj.scan.farahead.R
import com.nvelerwa.utetkksd.CardItem

class CardTypeSelectAction(
    private val activity: CameraActivity,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        // Taps are ignored unless flashModeProperty is 0.
        if (activity.flashModeProperty == 0) {
            activity.displayListener.select(position)
            // Assumes the item at position is a CardItem.
            val item = activity.displayListener.getItems()[position] as CardItem
            val ocrValue = item.type
            activity.applyCardType(ocrValue)
            // The card type is applied before the photo flow starts.
            activity.startPhotoFlow()
            activity.findViewById<LinearLayout>(R.id.ly_camera).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.tv_card_back).visibility = View.VISIBLE
        }
    }
}
