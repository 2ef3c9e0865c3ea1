/*
 * Mutable holder for one page. Adapters flip isChoose on the item in place.
 */
package com.nvelerwa.utetkksd

/**
 * 可选中的图片。
 */
class ImageItem {
    var path: String? = null
    var isChoose: Boolean = false
    var isShowChoose: Boolean = false
}
