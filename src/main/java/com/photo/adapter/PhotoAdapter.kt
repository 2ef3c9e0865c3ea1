package com.photo.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jj.scan.farahead.R
import java.io.File

/**
 * 文档详情页的页面列表, 每项是一张图片的路径
 */
class PhotoAdapter(private val mContext: Context) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_photo_detail) {

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(mContext).load(File(item)).into(holder.getView<ImageView>(R.id.iv_photo))
    }
}
