/*
 * Shows the sort dialog, which is created once and kept on the fragment. The chosen option becomes
 * the fragment's sortType before the list is re-sorted. The listener is set again on every open,
 * so it always writes to the current fragment. Any unmatched option id falls through to 5.
 */
package com.allevan.jterejsjs.document

import com.jj.scan.farahead.R
import com.velvatra.folderpicker.SortDialog

/**
 * 排序菜单: SortDialog 的选项换成 sortType(与 updateListByType 对应), 再重排当前列表。
 */
class SortMenu(private val fragment: DocumentListFragment) : () -> Unit {
    override operator fun invoke() {
        if (fragment.sortDialog == null) fragment.sortDialog = SortDialog(fragment.requireActivity())
        fragment.sortDialog!!.setListener(object : SortDialog.SortListener {
            override fun onSelected(type: Int) {
                fragment.sortType = when (type) {
                    R.id.rv_sort_creat -> 0     // 创建时间 新→旧
                    R.id.rb_sort_a -> 1         // 名称 A-Z
                    R.id.rv_sort_update -> 2    // 修改时间 新→旧
                    R.id.rv_sort_creat_u -> 3   // 创建时间 旧→新
                    R.id.rv_sort_update_u -> 4  // 修改时间 旧→新
                    else -> 5                   // 名称 Z-A
                }
                fragment.updateListByType()
            }
        })
        fragment.sortDialog!!.showNow(fragment.childFragmentManager, "sortDialog")
        // Runs after showNow, which commits the dialog synchronously. The flag is true only while
        // sortType is 0.
        fragment.sortDialog!!.setDefaultChecked(fragment.sortType == 0)
    }
}
