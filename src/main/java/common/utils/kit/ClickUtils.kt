/*
 * Wraps click listeners so that a click coming under 500 ms after the last accepted one is
 * dropped; the interface variant goes through the same lambda path.
 */
package common.utils.kit

import android.os.SystemClock
import android.view.View

/**
 * 防重复点击: 500ms 内的第二次点击不响应
 */
object ClickUtils {

    private const val INTERVAL = 500L
    private var lastClickTime = 0L

    interface OnSingleClickListener {
        fun onSingleClick()
    }

    fun onSingleClick(view: View, block: () -> Unit) {
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            // One timestamp is shared by every wrapped view. If a click was accepted at 1000, a
            // click at 1300 on any view is dropped, and one at 1500 runs.
            if (now - lastClickTime !in 0 until INTERVAL) {
                lastClickTime = now
                block()
            }
        }
    }

    fun setOnSingleClickListener(view: View, listener: OnSingleClickListener) {
        onSingleClick(view) { listener.onSingleClick() }
    }
}
