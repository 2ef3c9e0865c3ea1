package com.scanner.bean

/**
 * 文字提取结果中的一段文字。
 */
class WordsResultBean {
    var words: String? = null
}
