/*
 * For each path in a Photo, starts a Luban compression whose success callback decodes the
 * compressed file, undoes any stored rotation and hands the bitmap to the activity's processBitmap
 * with that path's index. Each successful callback increments the shared Ref.IntRef and copies it
 * into processedCount on the UI thread. The callback for the last index dismisses the folder
 * dialog and reloads the adapter. For contentType 1 with the listed card types, each side also
 * goes to its own preview view, and multiPhoto is rebuilt from extraPhoto. A failed compression
 * dismisses the dialog and shows a toast.
 */
package com.allevan.camera

import android.graphics.BitmapFactory
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.jj.scan.farahead.R
import com.vsarqrqw.yetelkskhd.Photo

import java.io.File

import kotlin.jvm.internal.Ref

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

import common.image.utils.BitmapUtils
import common.util.support.ToastHelper

/**
 * Compresses every path of photo with Luban; processed is a counter shared by all the callbacks
 * this loop starts.
 */
class PhotoLoopTask(
    private val photo: Photo,
    private val activity: ScanActivity,
    private val content: String,
    private val processed: Ref.IntRef
) : Function0<Unit> {

    override fun invoke() {
        // paths is force-unwrapped, so a Photo without paths throws here. An empty list starts no
        // compression at all.
        for (i in 0 until photo.paths!!.size) {
            val loader = Luban.with(activity)
                .load(photo.paths!![i])
                .ignoreBy(100)
           .setCompressListener(object : OnCompressListener {
               override fun onStart() {

               }
    
                // i is captured per iteration, so each callback knows which path it came from,
                // whatever order the compressions finish in.
                override fun onSuccess(file: File) {
                    val options = BitmapFactory.Options()
                    // The degree is read from the compressed file's EXIF data before decoding, so
                    // the bitmap can be turned upright before it is processed.
                    val degree = BitmapUtils.readPictureDegree(file.getAbsolutePath())
                    var src = BitmapFactory.decodeFile(file.getAbsolutePath(), options)
                    if (degree != 0) {
    
                        src = BitmapUtils.rotateBitmap(src, degree)
                    }
                    src?.also {
                        activity.processBitmap(it, content, i)
                        if (activity.contentType == 1) {
                            // Two-sided documents show each side in its own preview
                            if (activity.cardType.contains("身份证") ||
                                activity.cardType.contains("户口本(双拼)") ||
                                activity.cardType.contains("卡证(双拼)")
                            ) {
                                // Index 0 fills iv_one and any other index fills iv_two, so a
                                // two-path photo puts path 0 in the first view and path 1 in the
                                // second.
                                if (i == 0) {
                                    Glide.with(activity).load(
                                        activity.extraPhoto!!.paths!!
                                            .get(i)
                                    )
                                        .into(activity.findViewById<ImageView>(R.id.iv_one))
                                } else {
                                    Glide.with(activity).load(
                                        activity.extraPhoto!!.paths!!
                                            .get(i)
                                    )
                                        .into(activity.findViewById<ImageView>(R.id.iv_two))
                                }
                                // Paths are copied into a new list so multiPhoto does not hold
                                // extraPhoto's list. The Photo is rebuilt on every successful
                                // callback with the same values.
                                val list = ArrayList<String>()
                                list.addAll(activity.extraPhoto!!.paths!!)
                                activity.multiPhoto = Photo(
                                    list,
                                    activity.extraPhoto!!.type,
                                    activity.extraPhoto!!.title,
                                    activity.cardType ?: "",
                                    0,
                                    activity.extraPhoto!!.time
                                )
                                // This check uses the loop index, not the processed count, so it
                                // fires when the last path's compression succeeds.
                                if (i == photo.paths!!.size - 1) {
                                    activity.runOnUiThread {
                                        activity.adapter.setNewData(
                                            activity.multiPhoto!!.paths
                                        )
                                    }

                                }
                            }
                        }
                        // The counter is incremented before posting, and the posted block reads
                        // whatever value it holds when it runs on the UI thread.
                        processed.element++
                        activity.runOnUiThread {
                            activity.processedCount = processed.element
                            if (i == photo.paths!!.size - 1) {
                                activity.folderDialog?.dismiss()
                                // This runs after any multiPhoto reload posted above, so the
                                // adapter ends on extraPhoto's paths.
                                activity.adapter.setNewData(activity.extraPhoto!!.paths)
                            }
                        }
                    }
                }

                // A failed compression leaves processed and the preview unchanged, and ends the wait.
                override fun onError(e: Throwable) {
                    activity.runOnUiThread {
                        activity.folderDialog?.dismiss()
                        ToastHelper.show("水印添加失败")
                    }
                }
        
    
            })
        loader.launch()

        }
    }
}
