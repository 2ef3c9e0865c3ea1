/*
 * Opens the rename dialog for the first selected entry in the current list that is not a folder,
 * passing its index. Folders are skipped, and nothing happens when no entry qualifies.
 */
package com.allevan.jterejsjs.document

/**
 * 底栏的重命名: 只在选中一个文档时显示, 改的是选中的那个文档。
 */
class RenameMenuAction(private val fragment: DocumentListFragment) : () -> Unit {
    override operator fun invoke() {
        val list = fragment.currentList()
        for (i in list.indices) {
            if (list[i].isSelected && !list[i].isFolder) {
                fragment.showRenameDialog(i, "renmae_fifle")
                return
            }
        }
    }
}
