/*
 * Hides both top bars, whichever was showing, shows the search bar and focuses the search field so
 * typing can start at once.
 */
package com.allevan.jterejsjs.document

import android.view.View

/**
 * 点搜索图标: 顶栏换成搜索栏(取消时 onSearchCancelClick 换回)。
 */
class SearchMenuAction(private val fragment: DocumentListFragment) : () -> Unit {
    override operator fun invoke() {
        fragment.ly_top.visibility = View.GONE
        fragment.ly_top_file.visibility = View.GONE
        fragment.ly_search.visibility = View.VISIBLE
        fragment.et_search_content.requestFocus()
    }
}
