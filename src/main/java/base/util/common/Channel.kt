package base.util.common

import android.content.Context
import android.content.pm.PackageManager

/**
 * 渠道名: 清单里 meta-data "UMENG_CHANNEL" 的值, 没有时为 ""
 */
fun getChannel(context: Context): String =
    context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        .metaData?.getString("UMENG_CHANNEL") ?: ""
