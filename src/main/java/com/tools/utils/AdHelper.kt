// Stand-in for the ad SDK (not rebuilt here): banner containers stay empty; the guide is a plain text.
package com.tools.utils

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

/**
 * 广告位与引导位。本应用不接广告: 广告容器保持为空; 引导只显示一段文字, 点一下即关闭
 */
object AdHelper {

    // 不接入广告 SDK, 无需初始化
    fun init(activity: Activity) {
    }

    fun loadBanner(activity: Activity, container: ViewGroup) {
    }

    fun showGuide(activity: Activity, container: ViewGroup) {
        val guide = TextView(activity)
        guide.text = "选择功能后拍照或从相册导入，即可生成文档（点击关闭）"
        guide.gravity = Gravity.CENTER
        val padding = (12 * activity.resources.displayMetrics.density).toInt()
        guide.setPadding(padding, padding, padding, padding)
        guide.setOnClickListener { container.removeView(guide) }
        container.removeAllViews()
        container.addView(guide, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }
}
