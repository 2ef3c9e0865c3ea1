/*
 * Opens the new-folder name dialog, which is built once and then reused from the fragment's
 * folderDialog field. Each call attaches a new NameInputCallback and, after showing, resets its
 * texts with an empty last one.
 */
package com.allevan.jterejsjs.document

import common.dialog.input.InputDialog as NameInputDialog

class ShowCreateFolderDialog(private val fragment: DocumentListFragment) : () -> Unit {
    override operator fun invoke() {
        // 检查并创建单例
        if (fragment.folderDialog == null) {
            fragment.folderDialog =
                NameInputDialog(
                    fragment.requireActivity(),
                    "新建文件夹",
                    "新建文件夹"
                )
        }
        fragment.folderDialog!!.setOnConfirmListener(NameInputCallback(fragment))
        fragment.folderDialog!!.show()
        fragment.folderDialog!!.setTexts(
            "新建文件夹", "新建文件夹", ""
        )
    }
}
