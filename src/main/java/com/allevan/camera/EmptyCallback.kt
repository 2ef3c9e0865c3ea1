/*
 * Cancel listener for a confirm dialog whose cancel click does nothing.
 */
package com.allevan.camera

import common.ui.dialog.ConfirmDialog

class EmptyCallback(
    private val mode: Int
) : ConfirmDialog.OnCancelClickListener {
    override fun onCancelClick() {
    }
}
