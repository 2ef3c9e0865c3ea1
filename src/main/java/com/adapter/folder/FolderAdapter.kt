/*
 * Binds folder records, PhotoDaoBean imported under the alias FolderItem, into item_folder rows
 * that show only each name.
 */
package com.adapter.folder

import android.content.Context
import app.database.bean.PhotoDaoBean as FolderItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jj.scan.farahead.R

/**
 * 选择目标文件夹的列表, 每行一个文件夹名
 */
class FolderAdapter(private val mContext: Context) :
    BaseQuickAdapter<FolderItem, BaseViewHolder>(R.layout.item_folder) {

    override fun convert(holder: BaseViewHolder, item: FolderItem) {
        holder.setText(R.id.tv_name, item.name)
    }
}
