/*
 * Shows a bottom dialog with six sort radio buttons and a cancel button. Clicking an option passes
 * that button's view id to the SortListener and then dismisses the dialog. The dismiss sits inside
 * the null check, so with no listener set, option clicks neither report nor close, and only cancel
 * closes the dialog. All handlers are bound in bindListeners from initView, after the view exists.
 */
package com.velvatra.folderpicker

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.jj.scan.farahead.R

class SortDialog(mContext: Context? = null) : BaseDialogFragment() {

    /**
     * Needed for option clicks to have any effect. Set it before the user can tap.
     */
    private var listener: SortListener? = null

    interface SortListener {
        fun onSelected(type: Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.BottomDialog)
    }

    /**
     * Uses the nullable view, so calling this before the view is created silently does nothing.
     * Passing false never unchecks anything.
     */
    fun setDefaultChecked(defaultChecked: Boolean) {
        if (defaultChecked) {
            view?.findViewById<RadioButton>(R.id.rv_sort_creat)?.isChecked = true
        }
    }

    fun setListener(listener: SortListener?) {
        this.listener = listener
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // bindListeners uses requireView, which throws if no view is inflated yet.
        bindListeners()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_sort
    }

    /**
     * Binds seven views: one cancel text and six radio buttons, each to its own handler.
     */
    private fun bindListeners() {
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener { onCancelClick(it) }
        requireView().findViewById<RadioButton>(R.id.rv_sort_creat).setOnClickListener { onCreateSortClick(it) }
        requireView().findViewById<RadioButton>(R.id.rv_sort_creat_u).setOnClickListener { onCreateDescClick(it) }
        requireView().findViewById<RadioButton>(R.id.rv_sort_update_u).setOnClickListener { onUpdateDescClick(it) }
        requireView().findViewById<RadioButton>(R.id.rv_sort_update).setOnClickListener { onUpdateClick(it) }
        requireView().findViewById<RadioButton>(R.id.rb_sort_a).setOnClickListener { onSortAClick(it) }
        requireView().findViewById<RadioButton>(R.id.rb_sort_z).setOnClickListener { onSortZClick(it) }
    }


    /**
     * The value reported is the resource id of the clicked button. Clicking rv_sort_creat sends
     * R.id.rv_sort_creat, so the receiver must compare against these R.id constants, not an index
     * or ordinal.
     */
    private fun onCreateSortClick(view: View) {
        val listener = this.listener
        if (listener != null) {
            listener.onSelected(requireView().findViewById<RadioButton>(R.id.rv_sort_creat).getId())
            dismiss()
        }
    }

    private fun onUpdateDescClick(view: View) {
        val listener = this.listener
        if (listener != null) {
            listener.onSelected(requireView().findViewById<RadioButton>(R.id.rv_sort_update_u).getId())
            dismiss()
        }
    }

    private fun onUpdateClick(view: View) {
        val listener = this.listener
        if (listener != null) {
            listener.onSelected(requireView().findViewById<RadioButton>(R.id.rv_sort_update).getId())
            dismiss()
        }
    }

    private fun onSortAClick(view: View) {
        val listener = this.listener
        if (listener != null) {
            listener.onSelected(requireView().findViewById<RadioButton>(R.id.rb_sort_a).getId())
            dismiss()
        }
    }

    private fun onCreateDescClick(view: View) {
        val listener = this.listener
        if (listener != null) {
            listener.onSelected(requireView().findViewById<RadioButton>(R.id.rv_sort_creat_u).getId())
            dismiss()
        }
    }

    private fun onSortZClick(view: View) {
        val listener = this.listener
        if (listener != null) {
            listener.onSelected(requireView().findViewById<RadioButton>(R.id.rb_sort_z).getId())
            dismiss()
        }

    }

    /**
     * Cancel closes the dialog without calling the listener, even when one is set.
     */
    private fun onCancelClick(view: View) {
        dismiss()
    }


}
