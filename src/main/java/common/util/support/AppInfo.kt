package common.util.support

import com.uytegsjjs.yuetetsjs.App

object AppInfo {

    fun getVersionName(): String =
        App.CONTEXT.packageManager.getPackageInfo(App.CONTEXT.packageName, 0).versionName ?: ""
}
