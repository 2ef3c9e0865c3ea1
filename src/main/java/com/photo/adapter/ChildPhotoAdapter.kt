/*
 * Shows pages with a tick drawn from each ImageItem's isChoose. chooseAll sets every item and
 * redraws all rows, while toggleChoose flips one item and redraws only that row.
 */
package com.photo.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jj.scan.farahead.R
import com.nvelerwa.utetkksd.ImageItem
import java.io.File

/**
 * 批量模式的页面列表: 点 iv_choose 选中或取消一页
 */
class ChildPhotoAdapter(private val mContext: Context) :
    BaseQuickAdapter<ImageItem, BaseViewHolder>(R.layout.item_photo_choose) {

    init {
        addChildClickViewIds(R.id.iv_choose)
    }

    override fun convert(holder: BaseViewHolder, item: ImageItem) {
        Glide.with(mContext).load(File(item.path ?: "")).into(holder.getView<ImageView>(R.id.iv_photo))
        holder.setImageResource(R.id.iv_choose, if (item.isChoose) R.mipmap.ic_check_selected else R.mipmap.ic_check_normal)
    }

    fun chooseAll(choose: Boolean) {
        for (item in data) {
            item.isChoose = choose
        }
        notifyDataSetChanged()
    }

    fun toggleChoose(position: Int) {
        // position must be a valid index into data; otherwise data[position] throws.
        val item = data[position]
        item.isChoose = !item.isChoose
        notifyItemChanged(position)
    }
}
