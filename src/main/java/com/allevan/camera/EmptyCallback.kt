package com.allevan.camera

import common.ui.dialog.ConfirmDialog as TipDialog

/**
 * Cancel listener with no effect, for dialogs whose cancel needs nothing.
 */
class EmptyCallback(
    private val mode: Int
) : TipDialog.OnCancelClickListener {
    override fun onCancelClick() {
    }
}
