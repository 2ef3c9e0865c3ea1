/*
 * A mutable record that mirrors one photo row and is also stored as JSON inside a parent's
 * childrenJson. isSelected has no table column.
 */
package app.database.bean

/**
 * 保存的文档或文件夹记录。文件夹的子项以同一类的 JSON 列表存放在 childrenJson 中。
 */
class PhotoDaoBean {
    var id: Int = 0
    var name: String = ""
    var isFolder: Boolean = false
    var childrenJson: String = ""
    var pathsJson: String = ""
    var isSelected: Boolean = false
    var type: Int = 0
    // 层级: 0 顶层, 1 文件夹内, 2 子文件夹内
    var depth: Int = 0
    var cardType: String = ""
    // 创建时间, 也是嵌套项的标识
    var fileId: Long = 0
    var modifiedTime: Long = 0

    // 列表默认按创建时间排序
    fun sortKey() = fileId
}
