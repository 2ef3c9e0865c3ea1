package com.rwkakh.uyetsks

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jj.scan.farahead.R
import com.nvelerwa.utetkksd.ImageItem
import java.io.File

/**
 * 相册选图列表: 点 iv_select 选中或取消一张图片
 */
class PhotoAdapter2(private val mContext: Context) :
    BaseQuickAdapter<ImageItem, BaseViewHolder>(R.layout.item_photo_pick) {

    init {
        addChildClickViewIds(R.id.iv_select)
    }

    override fun convert(holder: BaseViewHolder, item: ImageItem) {
        Glide.with(mContext).load(File(item.path ?: "")).into(holder.getView<ImageView>(R.id.iv_photo))
        holder.setImageResource(R.id.iv_select, if (item.isChoose) R.mipmap.ic_check_selected else R.mipmap.ic_check_normal)
    }

    // 只能选一张: 选中 position, 其余取消
    fun selectSingle(position: Int) {
        for (i in data.indices) {
            data[i].isChoose = i == position
        }
        notifyDataSetChanged()
    }

    fun toggleSelect(position: Int) {
        val item = data[position]
        item.isChoose = !item.isChoose
        notifyItemChanged(position)
    }
}
