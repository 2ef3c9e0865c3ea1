package common.lang.refs

/**
 * 可变的对象引用。
 */
class Queue(var element: Any?)
