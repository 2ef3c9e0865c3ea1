/*
 * Crops the part of the image inside the overlay frame and saves it as a timestamped PNG. If the
 * save succeeds, the new file path replaces the current pager page in the main photo and in any
 * extra photo. The cropping flag is cleared even when saving fails.
 */
package com.allevan.camera

import androidx.viewpager2.widget.ViewPager2
import common.image.utils.saveBitmap
import common.storage.tools.FileUtils
import com.baidu.ocr.ui.crop.CropView
import com.baidu.ocr.ui.crop.FrameOverlayView
import com.jj.scan.farahead.R

class CropSaveAction(private val activity: ScanActivity) : () -> Unit {
    override fun invoke() {
        with(activity) {
            val bitmap = findViewById<CropView>(R.id.crop_view).crop(findViewById<FrameOverlayView>(R.id.overlay_view).frameRect)
            val file = FileUtils.createFile(activity, "${System.currentTimeMillis()}.png")
            // When the save fails, the bitmap is not recycled and no paths change.
            if (bitmap.saveBitmap(file)) {
                bitmap.recycle()
                if (extraPhoto != null) {
                    // The extra copy is kept in step, so both path lists point at the cropped file
                    // at the same index.
                    extraPhoto!!.paths!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem] = file.absolutePath
                }
                photo!!.paths!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem] = file.absolutePath
                adapter!!.notifyItemChanged(findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
            }
            cropping = false
        }
    }
}
