/*
 * Toggles the grid overlay: the grid icon's selected flag records whether the grid is shown, so
 * each call swaps icon and grid visibility to the opposite state, then flips the flag.
 */
package com.allevan.camera

import android.view.View
import android.widget.ImageView
import com.jj.scan.farahead.R
import com.ui.widget.PhotoGridView

class ToggleGridAction(
    private val activity: CameraActivity
) : () -> Unit {
    override fun invoke() {
        // Selected means the grid is currently on, so this branch turns it off.
        if (activity.findViewById<ImageView>(R.id.iv_cameta_gril).isSelected) {
            activity.findViewById<ImageView>(R.id.iv_cameta_gril).setImageResource(R.mipmap.ic_grid_off)
            activity.findViewById<PhotoGridView>(R.id.gridview).visibility = View.GONE
        } else {
            activity.findViewById<ImageView>(R.id.iv_cameta_gril).setImageResource(R.mipmap.ic_grid_on)
            activity.findViewById<PhotoGridView>(R.id.gridview).visibility = View.VISIBLE
        }
        activity.findViewById<ImageView>(R.id.iv_cameta_gril).isSelected = !activity.findViewById<ImageView>(R.id.iv_cameta_gril).isSelected
    }
}
