/*
 * Removes the chosen pages from the current photo and refreshes the list. It shows loading while
 * updateImageList saves the remaining pages, then rebuilds the title bar.
 */
package com.allevan.photo.detail

import common.util.support.ToastHelper

// 批量删除: 去掉选中的页面, 保存剩下的列表, 回到普通模式
class DeleteAction(private val activity: PhotoDetailActivity) : () -> Unit {
    override fun invoke() {
        val photo = activity.photo!!
        // imageItems 与 paths 一一对应(ToggleBatchModeAction 按顺序建立), 从后往前删
        var count = 0
        // Going from the end keeps lower indexes valid. For example, removing index 3 and then
        // index 1 from five paths leaves the paths at 0, 2 and 4.
        for (i in activity.imageItems.size - 1 downTo 0) {
            if (activity.imageItems[i].isChoose) {
                photo.paths.removeAt(i)
                count++
            }
        }
        if (count == 0) {
            ToastHelper.show("请选择要删除的图片")
            return
        }
        activity.photoAdapter.setNewData(photo.paths)
        activity.photoAdapter.notifyDataSetChanged()
        activity.showLoadingDialog()
        activity.updateImageList(ArrayList(photo.paths))
        activity.setupTitleBar()
    }
}
