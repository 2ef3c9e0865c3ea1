package common.lang.refs

/**
 * 可变的 Long 引用。
 */
class Extra(var element: Long)
