package com.nvelerwa.utetkksd

/**
 * 证件类型选项。
 */
class CardItem(var type: String?, var isSelected: Boolean)
