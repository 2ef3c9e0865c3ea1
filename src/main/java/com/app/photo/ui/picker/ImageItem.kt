/*
 * Grid entry for the picker. The one-argument constructor gives an empty url, for entries with no
 * file, such as the camera cell.
 */
package com.app.photo.ui.picker

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 选图网格的一项: itemType 4 是首格的拍照入口, 1 是一张图片(url 为文件路径)
 */
class ImageItem(private val url: String, override val itemType: Int) : MultiItemEntity {

    constructor(itemType: Int) : this("", itemType)

    fun getUrl(): String = url
}
