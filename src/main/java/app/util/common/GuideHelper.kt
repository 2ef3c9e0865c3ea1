/*
 * Adapts top bars to an immersive status bar, using the status-bar height that ImmersionBar
 * reports.
 */
package app.util.common

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/**
 * 沉浸式状态栏: 顶部栏加上状态栏高度的上边距
 */
object GuideHelper {

    fun bind(activity: Activity, view: View) {
        val statusBarHeight = ImmersionBar.getStatusBarHeight(activity)
        // 固定高度的栏同时加高, 内容不被挤压
        val lp = view.layoutParams
        // Only a fixed positive height grows, because MATCH_PARENT and WRAP_CONTENT are negative
        // and adjust on their own. For example, a 56px bar under a 24px status bar becomes 80px
        // and gains 24px of top padding.
        if (lp != null && lp.height > 0) {
            lp.height += statusBarHeight
            view.layoutParams = lp
        }
        view.setPadding(view.paddingLeft, view.paddingTop + statusBarHeight, view.paddingRight, view.paddingBottom)
    }

    // true: 状态栏深色字体
    fun setStatusBarMode(activity: Activity, dark: Boolean) {
        ImmersionBar.with(activity).statusBarDarkFont(dark).init()
    }
}
