/*
 * Switches the photo detail screen into a multi-select grid, or selects every item if that grid is
 * already showing. On the first call it swaps views and labels. It then rebuilds imageItems from
 * the photo's paths and hands that list to childAdapter. It also installs a child-click handler,
 * which keeps selectedCount and the title in step as single items are toggled. The activity's
 * selectedCount, imageItems and childAdapter are state shared by both paths and by the handler.
 */
package com.allevan.photo.detail

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jj.scan.farahead.R
import com.nvelerwa.utetkksd.ImageItem

// Enters batch-selection mode, or selects every item when batch mode is already on.
class ToggleBatchModeAction(private val activity: PhotoDetailActivity) : () -> Unit {
    override fun invoke() {
        // Any right-hand text other than the literal checked here means selection mode is already
        // on, since the setup below replaces it with 全选.
        val s = activity.findViewById<TextView>(R.id.tv_right).text.toString().trim()
        if (s != "批量") {
            // Select-all sets the count straight to the item total, so later single toggles count
            // up or down from that total.
            activity.selectedCount = activity.imageItems.size
            activity.findViewById<TextView>(R.id.tv_title).text = "已选择${activity.selectedCount}项"
            activity.childAdapter!!.chooseAll(true)
            return
        }
        // This swaps the normal view for the selection list.
        activity.findViewById<RecyclerView>(R.id.ry_photo_choose).visibility = View.VISIBLE
        activity.findViewById<RelativeLayout>(R.id.rly_photo).visibility = View.GONE
        activity.findViewById<TextView>(R.id.tv_left).text = "取消"
        activity.findViewById<TextView>(R.id.tv_left).visibility = View.VISIBLE
        activity.findViewById<ImageView>(R.id.iv_back).visibility = View.GONE
        activity.findViewById<TextView>(R.id.tv_title).text = "已选择0项"
        activity.findViewById<TextView>(R.id.tv_right).text = "全选"
        activity.findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.GONE
        activity.findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
        activity.findViewById<RecyclerView>(R.id.ry_photo_choose).adapter = activity.childAdapter
        // The count is reset to zero along with a fresh, unchosen item list, so the title and the
        // count agree with nothing selected.
        activity.selectedCount = 0
        activity.imageItems = mutableListOf()
        val photo = activity.photo!!
        val photoList = photo.paths
        if (photoList != null) {
            val count = photoList.size
            for (i in 0 until count) {
                val imageItem = ImageItem().apply {
                    path = photoList[i]
                    isChoose = false
                    isShowChoose = false
                }
                activity.imageItems.add(imageItem)
            }
        }
        // The adapter gets the same list object as activity.imageItems, so the click handler can
        // index imageItems by adapter position.
        activity.childAdapter!!.setNewData(activity.imageItems)
        activity.childAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            onItemChildClick(
                activity,
                adapter,
                view,
                position
            )
        }
    }

    /**
     * Kept static so the click lambda above can pass in the activity and the adapter's arguments.
     */
    companion object {
        @JvmStatic
        fun onItemChildClick(
            activity: PhotoDetailActivity,
            adapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
        ) {
            // Only taps on the choose icon change the selection, and clicks on any other child
            // view are ignored.
            if (view.id == R.id.iv_choose) {
                activity.childAdapter!!.toggleChoose(position)
                // isChoose is read after toggleChoose, so the count follows the item's state as
                // the adapter left it.
                if (activity.imageItems[position].isChoose) {
                    activity.selectedCount += 1
                } else {
                    activity.selectedCount -= 1
                }
                val tvTitle = activity.findViewById<TextView>(R.id.tv_title)
                tvTitle.text = "已选择图片${activity.selectedCount}张"
            }
        }

    }
}
