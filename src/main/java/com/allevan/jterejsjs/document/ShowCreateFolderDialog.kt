package com.allevan.jterejsjs.document

import common.dialog.input.InputDialog as NameInputDialog

/**
 * The dialog is created once and reused. Each open reassigns the listener and resets the texts,
 * clearing any previous entry.
 */
class ShowCreateFolderDialog(private val fragment: DocumentListFragment) : () -> Unit {
    override operator fun invoke() {
        // 检查并创建单例
        if (folderDialog(fragment) == null) {
            setFolderDialog(
                fragment,
                NameInputDialog(
                    fragment.requireActivity(),
                    "新建文件夹",
                    "新建文件夹"
                )
            )
        }
        folderDialog(fragment)!!.setOnConfirmListener(NameInputCallback(fragment))
        folderDialog(fragment)!!.show()
        folderDialog(fragment)!!.setTexts(
            "新建文件夹", "新建文件夹", ""
        )
    }
}
