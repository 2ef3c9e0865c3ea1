/*
 * Decodes the page currently shown in imgs_viewpager and applies its EXIF rotation. It then turns
 * the image a further -90 degrees and writes it to a new PNG named by the current time in
 * milliseconds. Only a successful save swaps that path in photo.paths and notifies the adapter for
 * that position. A null photo, an empty path list or a failed decode changes nothing.
 */
package com.allevan.camera

import android.graphics.BitmapFactory

import androidx.viewpager2.widget.ViewPager2

import com.jj.scan.farahead.R

import common.storage.tools.FileUtils
import common.image.utils.BitmapUtils

// Rotates the page shown in the pager by -90 degrees and replaces it with a saved PNG copy
class RotateSaveAction(private val activity: ScanActivity) :
    Function0<Unit> {
    override fun invoke() {
        if (activity.photo != null) {
            if (activity.photo!!.paths!!.size > 0) {
                var options = BitmapFactory.Options()
                var src = BitmapFactory.decodeFile(activity.photo!!.paths!![activity.findViewById<ViewPager2>(R.id.imgs_viewpager).getCurrentItem()], options)
                var m: Int = BitmapUtils.readPictureDegree(
                    activity.photo!!.paths!![activity.findViewById<ViewPager2>(R.id.imgs_viewpager).getCurrentItem()]
                )
                // The EXIF turn is applied first, so the -90 turn is relative to how the image
                // appears. A file with an EXIF degree of 90 is turned 90 and then back 90.
                if (m != 0) {
                    src = BitmapUtils.rotateBitmap(src, m)
                }
                src?.let {
                        src = BitmapUtils.rotateBitmap(src, -90)
                        src?.also {
                            val mFile = FileUtils.createFile(
                                activity,
                                "${System.currentTimeMillis()}.png"
                            )
                            // The bitmap is recycled only after a successful save. On failure the
                            // path list and adapter stay as they were.
                            if (BitmapUtils.saveBitmap(src, mFile)) {
                                src!!.recycle()
                                activity.photo!!.paths!![activity.findViewById<ViewPager2>(R.id.imgs_viewpager).getCurrentItem()] =
                                    mFile.getAbsolutePath()
                                activity.adapter!!.notifyItemChanged(
                                    activity.findViewById<ViewPager2>(R.id.imgs_viewpager).getCurrentItem()
                                )
                            }
                        }
                    }
            }
        }
    }
}
