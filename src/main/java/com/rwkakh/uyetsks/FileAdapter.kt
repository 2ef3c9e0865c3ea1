package com.rwkakh.uyetsks

import android.content.Context
import android.widget.ImageView
import app.database.bean.PhotoDaoBean as FileItem
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.jj.scan.farahead.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 文档列表(文档页和搜索结果): 文件夹或文档一行, 封面是第一页; tv_more 打开更多菜单, iv_selected_item 选中或取消。
 */
class FileAdapter(private val mContext: Context) :
    BaseQuickAdapter<FileItem, BaseViewHolder>(R.layout.item_document) {

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

    init {
        addChildClickViewIds(R.id.tv_more, R.id.iv_selected_item)
    }

    override fun convert(holder: BaseViewHolder, item: FileItem) {
        holder.setText(R.id.tv_name, item.name)
        holder.setText(R.id.tv_time, dateFormat.format(Date(item.fileId)))
        val cover = holder.getView<ImageView>(R.id.iv_cover)
        if (item.isFolder) {
            cover.setImageResource(R.mipmap.ic_folder)
        } else {
            val pages = if (item.pathsJson.isEmpty()) emptyArray() else Gson().fromJson(item.pathsJson, Array<String>::class.java)
            if (pages.isNotEmpty()) Glide.with(mContext).load(File(pages[0])).into(cover) else cover.setImageResource(R.mipmap.ic_document)
        }
        val selector = holder.getView<ImageView>(R.id.iv_selected_item)
        selector.isSelected = item.isSelected
        selector.setImageResource(if (item.isSelected) R.mipmap.ic_check_selected else R.mipmap.ic_check_normal)
    }

    /** 换成 list 本身(不复制), 之后对 list 的排序和增删调 notify 即可显示 */
    fun setData(list: MutableList<FileItem>) {
        setNewInstance(list)
    }

    fun setSelected(position: Int) {
        data[position].isSelected = !data[position].isSelected
        notifyItemChanged(position)
    }

    /** true 全选, false 全部取消 */
    fun setSelectMode(selectAll: Boolean) {
        for (item in data) item.isSelected = selectAll
        notifyDataSetChanged()
    }
}
