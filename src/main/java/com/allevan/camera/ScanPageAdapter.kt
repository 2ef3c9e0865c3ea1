/*
 * A pager adapter whose items are image file paths. Glide loads each file into the page's
 * ImageView, so replacing a path and notifying that item shows the new image.
 */
package com.allevan.camera

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jj.scan.farahead.R
import java.io.File

/**
 * 扫描页的翻页适配器, 每页是一张图片的路径
 */
class ScanPageAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_scan_page) {

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(File(item)).into(holder.getView<ImageView>(R.id.iv_page))
    }
}
