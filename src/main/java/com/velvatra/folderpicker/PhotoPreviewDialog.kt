/*
 * Shows a list of recognised text entries one at a time in an editable field, letting the user
 * page between them, copy or share the current text, hide the text area with a toggle, and finish
 * through a callback. The list and a 1-based position are the shared state. Navigation changes the
 * position, reloads the field and refreshes the arrow buttons. A text watcher writes each edit
 * back into the entry at the current position. The base class calls initView once the layout view
 * exists, and that is what wires up all the controls.
 */
package com.velvatra.folderpicker

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.jj.scan.farahead.R
import com.scanner.bean.WordsResultBean

import corelib.util.common.PermissionUtil
import common.ext.util.hideSoftInput
import common.file.upload.helper.UploadHelper
import common.util.support.showToast

class PhotoPreviewDialog(host: Activity? = null, var wordsResults: List<WordsResultBean>? = null) :
    BaseDialogFragment() {

    // The no-argument form is the one the system uses when it restores the dialog.
    val activity: Activity by lazy { host ?: requireActivity() }

    /**
     * A 1-based position into wordsResults, so the list is read at currentIndex - 1; with 3
     * entries, position 2 shows wordsResults[1] and the label reads "2/3".
     */
    private var currentIndex = 1
    /**
     * Receives the action codes listed on OnActionListener.
     */
    var listener: OnActionListener? = null

    @SuppressLint("SuspiciousIndentation")
    fun bindViews() {
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onCloseClick(it)
        }
        // If wordsResults is null, the field stays as the layout defines it and the paging and
        // toggle controls get no listeners; close, copy, share and complete are still wired.
        wordsResults?.apply {
            requireView().findViewById<EditText>(R.id.et_content)
                .setText(this[currentIndex - 1].words)
            // The paging row is shown only for more than one entry; otherwise it keeps its layout
            // visibility.
            if (size > 1) {
                requireView().findViewById<LinearLayout>(R.id.ly_selector_index).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_photo_number).text =
                    "$currentIndex/$size"
                // Sets the arrows for the starting position, which is the first entry, so back is
                // disabled.
                updateNavigationButtons()
            }
            requireView().findViewById<TextView>(R.id.tv_photo_number).isSelected = false
            requireView().findViewById<TextView>(R.id.tv_check_photo).setOnClickListener {
                onCheckPhotoClick(it)
            }

            requireView().findViewById<ImageView>(R.id.iv_back_photo).setOnClickListener {
                onPrevClick(it)
            }
            requireView().findViewById<ImageView>(R.id.iv_next_photo).setOnClickListener {
                onNextClick(it)
            }

        }
        requireView().findViewById<TextView>(R.id.tv_copy).setOnClickListener {
            onCopyClick(it)
        }
        requireView().findViewById<TextView>(R.id.tv_share).setOnClickListener {
            onShareClick(it)
        }
        requireView().findViewById<LinearLayout>(R.id.ly_complte).setOnClickListener {
            onCompleteClick(it)
        }
        // The watcher is added after the initial setText above, so loading the first entry does
        // not trigger a write-back.
        requireView().findViewById<EditText>(R.id.et_content).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Stores the trimmed text into the entry at the current position. setText in
                    // onPrevClick and onNextClick also fires this, after the position has already
                    // moved, so the newly loaded entry is written back trimmed to itself rather
                    // than onto the previous entry.
                    wordsResults?.get(currentIndex - 1)?.words = s.toString().trim()
                }
            })
        }

    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindViews()
    }

    /**
     * 点击了X，关闭页面
     */
    fun onCloseClick(view: View) {
        // Only notifies with code 0; this method does not dismiss the dialog itself.
        listener?.onAction(0)
    }

    /**
     * 点击了复制文字
     */
    fun onCopyClick(view: View) {
        // The copy happens only inside the PermissionUtil callback and takes the trimmed field
        // text, which matches what the watcher stored for the current entry.
        PermissionUtil.runWithPermission(activity) {
            val cmb: ClipboardManager =
                activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cmb.setPrimaryClip(
                ClipData.newPlainText(
                    "文字提取",
                    requireView().findViewById<EditText>(R.id.et_content).text.toString().trim()
                )
            )
            "复制成功".showToast()
        }

    }

    fun onShareClick(view: View) {
        PermissionUtil.runWithPermission(activity) {
            // Shares the same trimmed field text that copying uses.
            UploadHelper.shareTxt(
                activity,
                requireView().findViewById<EditText>(R.id.et_content).text.toString().trim()
            )
        }

    }

    /**
     * 点击了完成，通知监听后关闭页面
     */
    fun onCompleteClick(view: View) {
        PermissionUtil.runWithPermission(activity) {
            // With no listener set, tapping complete does nothing: no notification is sent and the
            // dialog is not dismissed.
            if (listener != null) {
                listener?.onAction(1)
                dismiss()
            }
        }

    }


    /**
     * 点击了查看图片
     */
    fun onCheckPhotoClick(view: View) {
        // The toggle's selected state flips on each tap; selected means the content area is gone,
        // and unselected means it is visible.
        requireView().findViewById<TextView>(R.id.tv_check_photo).isSelected =
            !requireView().findViewById<TextView>(R.id.tv_check_photo).isSelected

        if (requireView().findViewById<TextView>(R.id.tv_check_photo).isSelected) {
            requireView().findViewById<TextView>(R.id.tv_check_photo)
                .setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    resources.getDrawable(R.mipmap.ic_check_selected),
                    null
                );

            requireView().findViewById<TextView>(R.id.tv_check_photo).text = "隐藏图片"
            requireView().findViewById<LinearLayout>(R.id.ly_content).visibility = View.GONE
            // Closes the soft keyboard, because the edit field is being hidden.
            requireView().findViewById<TextView>(R.id.tv_check_photo)
                .hideSoftInput()
        } else {
            requireView().findViewById<TextView>(R.id.tv_check_photo)
                .setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    resources.getDrawable(R.mipmap.ic_check_normal),
                    null
                );
            requireView().findViewById<TextView>(R.id.tv_check_photo).text = "校验图片"
            requireView().findViewById<LinearLayout>(R.id.ly_content).visibility = View.VISIBLE
        }
    }

    /**
     * 点击了前一张
     */
    fun onPrevClick(view: View) {
        // There is no range check here; staying within 1..size depends on updateNavigationButtons
        // having disabled the back arrow at position 1.
        currentIndex--
        requireView().findViewById<TextView>(R.id.tv_photo_number).text =
            "$currentIndex/${wordsResults!!.size}"
        requireView().findViewById<EditText>(R.id.et_content)
            .setText(wordsResults!![currentIndex - 1].words)
        updateNavigationButtons()
        listener?.onAction(3)
    }

    /**
     * 点击了后一张
     */
    fun onNextClick(view: View) {
        // Like onPrevClick, the position moves before setText, so the text watcher targets the new
        // entry; the upper bound depends on the next arrow being disabled at the last position.
        currentIndex++
        requireView().findViewById<TextView>(R.id.tv_photo_number).text =
            "$currentIndex/${wordsResults!!.size}"
        requireView().findViewById<EditText>(R.id.et_content)
            .setText(wordsResults!![currentIndex - 1].words)
        updateNavigationButtons()
        listener?.onAction(4)
    }

    fun updateNavigationButtons() {
        // The first match wins: with 3 entries, position 1 disables back, position 3 disables
        // next, and position 2 enables both. A single-entry list matches the first branch, so next
        // would stay enabled.
        when {
            currentIndex == 1 -> {
                requireView().findViewById<ImageView>(R.id.iv_back_photo).isEnabled = false
                requireView().findViewById<ImageView>(R.id.iv_back_photo)
                    .setImageResource(R.mipmap.ic_preview_back_disabled)
                requireView().findViewById<ImageView>(R.id.iv_next_photo).isEnabled = true
                requireView().findViewById<ImageView>(R.id.iv_next_photo)
                    .setImageResource(R.mipmap.ic_preview_next)
            }

            currentIndex == wordsResults!!.size -> {
                requireView().findViewById<ImageView>(R.id.iv_back_photo).isEnabled = true
                requireView().findViewById<ImageView>(R.id.iv_back_photo)
                    .setImageResource(R.mipmap.ic_preview_back)
                requireView().findViewById<ImageView>(R.id.iv_next_photo).isEnabled = false
                requireView().findViewById<ImageView>(R.id.iv_next_photo)
                    .setImageResource(R.mipmap.ic_preview_next_disabled)
            }

            else -> {
                requireView().findViewById<ImageView>(R.id.iv_back_photo).isEnabled = true
                requireView().findViewById<ImageView>(R.id.iv_back_photo)
                    .setImageResource(R.mipmap.ic_preview_back)
                requireView().findViewById<ImageView>(R.id.iv_next_photo).isEnabled = true
                requireView().findViewById<ImageView>(R.id.iv_next_photo)
                    .setImageResource(R.mipmap.ic_preview_next)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        // The base class inflates this layout and then hands the resulting view to initView.
        return R.layout.dialog_photo_preview
    }

    /**
     * 0 关闭, 1 完成, 3 前一张, 4 后一张
     */
    interface OnActionListener {
        /**
         * Only codes 0, 1, 3 and 4 are sent from this class.
         */
        fun onAction(type: Int)
    }

}
