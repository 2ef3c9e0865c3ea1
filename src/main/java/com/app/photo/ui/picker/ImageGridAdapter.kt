/*
 * Grid adapter for picking images. Item type 4 uses the camera cell layout and type 1 the image
 * layout. Selection is kept as a set of adapter positions, separate from the items, and convert
 * draws the tick from that set. setChecked changes the set without any notify call, so callers
 * must refresh the rows themselves.
 */
package com.app.photo.ui.picker

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jj.scan.farahead.R
import java.io.File

/**
 * 选图网格: 首格拍照(cl_camera), 其后每格一张图片(点 cl_main 选中), 选中的位置打勾
 */
class ImageGridAdapter(private val mContext: Context, data: MutableList<ImageItem>, pickType: Int) :
    BaseMultiItemQuickAdapter<ImageItem, BaseViewHolder>(data) {

    private val checkedPositions = mutableSetOf<Int>()

    init {
        addItemType(1, R.layout.item_picker_image)
        addItemType(4, R.layout.item_picker_camera)
        addChildClickViewIds(R.id.cl_main, R.id.cl_camera)
    }

    override fun convert(holder: BaseViewHolder, item: ImageItem) {
        if (holder.itemViewType == 1) {
            Glide.with(mContext).load(File(item.getUrl())).into(holder.getView<ImageView>(R.id.iv_image))
            val checked = checkedPositions.contains(getItemPosition(item))
            holder.setImageResource(R.id.iv_check, if (checked) R.mipmap.ic_check_selected else R.mipmap.ic_check_normal)
        }
    }

    fun clearSelection() {
        checkedPositions.clear()
    }

    fun setChecked(position: Int, checked: Boolean) {
        if (checked) checkedPositions.add(position) else checkedPositions.remove(position)
    }

    // pickType 7 的第二张图, 同样打勾显示
    fun setCheckedPosition(position: Int, checked: Boolean) {
        setChecked(position, checked)
    }
}
