/*
 * Opens the URL in whatever app handles ACTION_VIEW; title and type are never read.
 */
package common.web.kit.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * 打开网页(协议、备案查询): 交给系统浏览器, 标题与类型浏览器用不到
 */
object WebLauncher {

    fun open(activity: Activity, url: String, title: String, type: Int) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
