/*
 * Builds the title-less age dialog when it is constructed, with the picker starting at 20. Each
 * button dismisses the dialog before calling the listener.
 */
package com.common.lib.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.NumberPicker
import android.widget.TextView
import com.jj.scan.farahead.R

/**
 * Picks a target age (1 to 100). Confirm reports it through onAgeSelected, cancel through cancel.
 */
class AgeDialog(context: Context) : Dialog(context) {

    interface AgeSelectListener {
        fun onAgeSelected(age: Int)
        fun cancel()
    }

    /**
     * Optional; without a listener, the buttons only close the dialog.
     */
    private var listener: AgeSelectListener? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_age)
        val npAge = findViewById<NumberPicker>(R.id.np_age)
        npAge.minValue = 1
        npAge.maxValue = 100
        npAge.value = 20
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
            listener?.cancel()
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            // npAge.value is read at tap time, so the reported age is the one on screen, always
            // within 1 to 100.
            listener?.onAgeSelected(npAge.value)
        }
    }

    fun setListener(listener: AgeSelectListener?) {
        this.listener = listener
    }
}
