/*
 * Shows a reusable text dialog and handles the confirmed text on the UI thread. Empty text clears
 * the extra photo and resets the pager to the plain photo paths. For content type 1 with the
 * listed card types, those paths are first copied into multiPhoto and shown in two preview images.
 * Non-empty text copies the photo into extraPhoto, opens a folder picker and resets
 * processedCount. It then hands the copy, the text and a shared counter to PhotoLoopTask on a new
 * thread.
 */
package com.allevan.camera

import android.widget.ImageView
import common.dialog.input.InputDialog as WatermarkDialog
import com.bumptech.glide.Glide
import com.velvatra.folderpicker.FolderSelectDialog
import com.jj.scan.farahead.R
import com.vsarqrqw.yetelkskhd.Photo
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref

class WatermarkDialogAction(private val activity: ScanActivity) : () -> Unit {
    override fun invoke() {
        with(activity) {
            // The dialog is created once and kept on the activity, so later calls only replace its
            // confirm listener before showing it again.
            if (watermarkDialog == null) {
                watermarkDialog = WatermarkDialog(this, "添加水印", "请输入30字以下水印内容")
            }
            val dialog = watermarkDialog!!
            dialog.setOnConfirmListener { content ->
                runOnUiThread {
                    if (content.isEmpty()) {
                        extraPhoto = null
                        if (contentType == 1 && (cardType!!.contains("身份证") || cardType!!.contains("户口本(双拼)") || cardType!!.contains("卡证(双拼)"))) {
                            multiPhoto = Photo(arrayListOf<String>().apply {
                                addAll(photo!!.paths!!)
                            }, photo!!.type, photo!!.title, cardType ?: "", 0, photo!!.time)
                            for (i in multiPhoto!!.paths!!.indices) {
                                // Index 0 loads into iv_one and every later index loads into
                                // iv_two. With more than two paths, the last one wins.
                                if (i == 0) {
                                    Glide.with(this).load(multiPhoto!!.paths!![i])
                                        .into(findViewById<ImageView>(R.id.iv_one))
                                } else {
                                    Glide.with(this).load(multiPhoto!!.paths!![i])
                                        .into(findViewById<ImageView>(R.id.iv_two))
                                }
                            }
                            adapter.setNewData(multiPhoto!!.paths)
                        } else {
                            adapter.setNewData(photo!!.paths)
                        }
                        return@runOnUiThread
                    }
                    // The paths are copied into a new ArrayList, so changes to extraPhoto's list
                    // leave photo's list untouched.
                    extraPhoto = Photo(arrayListOf<String>().apply {
                        addAll(this@with.photo!!.paths!!)
                    }, this@with.photo!!.type, this@with.photo!!.title, cardType ?: "", 0, this@with.photo!!.time)
                    extraPhoto?.let { photo ->
                        val processed = Ref.IntRef()
                        if (folderDialog == null) {
                            folderDialog = FolderSelectDialog(this)
                        }
                        folderDialog!!.show(supportFragmentManager)

                        // The IntRef is new, so its element is 0 here. The task gets the same
                        // IntRef and may raise it later, while processedCount keeps only this
                        // starting value.
                        this@with.processedCount = processed.element
                        thread(block = PhotoLoopTask(photo, this, content, processed))
                    }
                }
            }
            dialog.show()
        }
    }
}
