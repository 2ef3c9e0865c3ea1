/*
 * Shows a bottom dialog with a title and two tabs; each tab reveals a different save button and
 * hides the other. The save, more and rename actions each report an integer code to an
 * OptionListener. The title is kept in a field that feeds both the header text and the rename
 * input. Every click handler is wired in bindListeners, which initView calls once the fragment's
 * view exists.
 */
package com.velvatra.folderpicker

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jj.scan.farahead.R
import common.dialog.input.InputDialog

/**
 * The title argument seeds the header text. It defaults to an empty string until setTitle or a
 * confirmed rename replaces it.
 */
class FileActionDialog(mContext: Context? = null, title: String = "") : BaseDialogFragment() {

    /**
     * When this is null, the save and more buttons still dismiss the dialog but report nothing,
     * and a confirmed rename changes nothing.
     */
    private var listener: OptionListener? = null

    //0 保存到本地 1 保存到手机相册 2 更多 3 重命名
    interface OptionListener {
        fun onResult(type: Int, str: String)
    }

    /**
     * Read when the views are bound and again as the initial text of the rename input.
     */
    private var title: String

    init {
        this.title = title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setting the style in onCreate, before the dialog is built, makes the BottomDialog theme
        // apply to it.
        setStyle(STYLE_NO_TITLE, R.style.BottomDialog)
    }

    fun setListener(listener: OptionListener?) {
        this.listener = listener
    }

    fun getListener(): OptionListener? {
        return listener
    }

    /**
     * Only the field changes here. If this is called after the views are bound, the visible header
     * keeps its old text, unlike a confirmed rename, which updates both.
     */
    fun setTitle(str: String) {
        this.title = str
    }

    /**
     * bindListeners relies on requireView, so it must run only after the view is inflated, or
     * requireView throws.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindListeners()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_file_action;
    }

    /**
     * tv_title gets two bindings: first its text, then a click handler that opens the rename
     * input.
     */
    private fun bindListeners() {
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener { onCloseClick(it) }
        requireView().findViewById<TextView>(R.id.tv_title).text = title;
        requireView().findViewById<TextView>(R.id.tv_pdf).setOnClickListener { onPdfClick(it) }
        requireView().findViewById<TextView>(R.id.tv_photo).setOnClickListener { onPhotoClick(it) }
        requireView().findViewById<TextView>(R.id.tv_save_ben).setOnClickListener { onSaveBenClick(it) }
        requireView().findViewById<TextView>(R.id.tv_save_album).setOnClickListener { onSaveAlbumClick(it) }
        requireView().findViewById<TextView>(R.id.tv_more).setOnClickListener { onMoreClick(it) }
        requireView().findViewById<TextView>(R.id.tv_title).setOnClickListener { showRenameDialog(it) }

    }


    // 重命名
    fun showRenameDialog(view: View) {
        // The input is prefilled with the current title. On confirm, and only if a listener is
        // set, the header view and the field are updated and code 3 is reported with the entered
        // text, which is not checked here. This dialog stays open afterwards.
        val renameDialog = InputDialog(requireActivity(), "重命名","重命名",title);
        renameDialog.setOnConfirmListener(object : InputDialog.OnConfirmListener{
            override fun onConfirm(content: String) {
                val listener = getListener();
                if (listener != null) {
                    requireView().findViewById<TextView>(R.id.tv_title).text = content;
                    setTitle(content);
                    listener.onResult(3,content)
                }
            }
        })
        renameDialog.show();



    }

    /**
     * Tab switching only changes visibility and backgrounds and reports nothing. After this click
     * only the album-save button is visible and the photo tab is highlighted.
     */
    private fun onPhotoClick(view: View) {
        requireView().findViewById<TextView>(R.id.tv_save_album).visibility = View.VISIBLE;
        requireView().findViewById<TextView>(R.id.tv_save_ben).visibility = View.GONE;
        requireView().findViewById<TextView>(R.id.tv_photo).setBackgroundResource(com.baidu.ocr.ui.R.drawable.shape_fff_8);
        requireView().findViewById<TextView>(R.id.tv_pdf).setBackgroundColor(resources.getColor(R.color.tab_normal_background));

    }

    /**
     * The empty string is passed because only a rename carries text. The dismiss runs whether or
     * not a listener is set.
     */
    private fun onSaveAlbumClick(view: View) {

        val listener = this.listener
        if (listener != null) {
            listener.onResult(1,"");
        }
        dismiss()
    }

    private fun onMoreClick(view: View) {
        val listener = this.listener
        if (listener != null) {
            listener.onResult(2,"");
        }
        dismiss()
    }


    private fun onCloseClick(view: View) {
        dismiss()
    }

    /**
     * Reports code 0, then dismisses unconditionally, in the same way as the album and more
     * handlers.
     */
    private fun onSaveBenClick(view: View) {
        val listener = this.listener
        if (listener != null) {
            listener.onResult(0,"");
        }
        dismiss()

    }

    /**
     * This mirrors onPhotoClick: only the local-save button stays visible and the pdf tab gets the
     * highlight.
     */
    private fun onPdfClick(view: View) {
        requireView().findViewById<TextView>(R.id.tv_save_ben).visibility = View.VISIBLE;
        requireView().findViewById<TextView>(R.id.tv_save_album).visibility = View.GONE;
        requireView().findViewById<TextView>(R.id.tv_pdf).setBackgroundResource(com.baidu.ocr.ui.R.drawable.shape_fff_8);
        requireView().findViewById<TextView>(R.id.tv_photo).setBackgroundColor(resources.getColor(R.color.tab_normal_background));
    }


}
