/*
 * Handles a tap on one card-type entry: marks that adapter position selected, copies its type into
 * cardType, resets capture and makes the camera layout and back-card label visible.
 */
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
        // Taps are ignored unless isAgain is 0.
        if (activity.isAgain == 0) {
            activity.functionAdapter.updateSelected(position)
            // position must be a valid index into the adapter data.
            val item = activity.functionAdapter.data[position]
            activity.cardType = item.type
            activity.resetCapture(true)
            activity.findViewById<LinearLayout>(R.id.ly_camera).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.tv_card_back).visibility = View.VISIBLE
        }
    }
}
