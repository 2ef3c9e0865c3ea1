/*
 * Shows card types as tabs. convert styles each row from item.isSelected. updateSelected makes
 * exactly one item selected and then redraws every row.
 */
package com.cardlist.adapter

import android.content.Context
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jj.scan.farahead.R
import com.nvelerwa.utetkksd.CardItem

/**
 * 拍照页的证件类型列表: 点 tv_card_function 选择一种证件, 选中项高亮
 */
class CardFunctionAdapter(private val mContext: Context) :
    BaseQuickAdapter<CardItem, BaseViewHolder>(R.layout.item_card_function) {

    init {
        addChildClickViewIds(R.id.tv_card_function)
    }

    override fun convert(holder: BaseViewHolder, item: CardItem) {
        val tvFunction = holder.getView<TextView>(R.id.tv_card_function)
        tvFunction.text = item.type
        tvFunction.isSelected = item.isSelected
        if (item.isSelected) {
            tvFunction.setTextColor(mContext.resources.getColor(R.color.camera_tab_selected_text))
            tvFunction.setBackgroundResource(R.drawable.camera_tab_selected_bg)
        } else {
            tvFunction.setTextColor(mContext.resources.getColor(R.color.camera_tab_normal_text))
            // Background resource 0 clears the background, so a row reused from a selected one
            // loses its highlight.
            tvFunction.setBackgroundResource(0)
        }
    }

    /**
     * A position outside the list leaves every item unselected.
     */
    fun updateSelected(position: Int) {
        for (i in data.indices) {
            data[i].isSelected = i == position
        }
        notifyDataSetChanged()
    }
}
