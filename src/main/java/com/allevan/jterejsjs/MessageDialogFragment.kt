/*
 * Shows one text message in a dialog fragment. The caller may set messageRes to a string resource
 * before the view is created; otherwise a default string is shown.
 */
package com.allevan.jterejsjs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.jj.scan.farahead.R

class MessageDialogFragment : DialogFragment() {
    /**
     * This value is only a field. It is not put in arguments or saved state, so a recreated dialog
     * shows the default text.
     */
    var messageRes: Int? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_message_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val textView = requireView().findViewById<TextView>(R.id.tvMessage)
        // Runs after inflation, so tvMessage is found in the layout inflated by onCreateView.
        textView.text = getString(messageRes ?: R.string.message_dialog_default)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
