/*
 * Gates work behind storage access. Below Android 11 it checks the read and write permissions and
 * asks for them through RxPermissions; from Android 11 it relies on the all-files access page
 * instead. When access is refused, it can open the app's system settings page. Each entry point
 * takes the work as a block and runs it at once when access is already there. Only
 * runWithPermission also runs the block after a grant; the settings and all-files pages report
 * back through onActivityResult instead.
 */
package corelib.util.common

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.tbruyelle.rxpermissions2.RxPermissions

object PermissionUtil {

    private val storagePermissions =
        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    /**
     * True only when every listed permission is granted, so an empty array yields true.
     */
    fun hasPermissions(permissions: Array<String>, context: Context): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    /**
     * 打开本应用的系统设置页, 返回时 onActivityResult 收到 799
     */
    fun openAppSettings(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        activity.startActivityForResult(intent, 799)
    }

    /**
     * Android 11 起需要"所有文件访问权限": 没有时打开授权页(结果走 onActivityResult(requestCode)), 有则直接执行
     */
    fun requestManageStorage(activity: Activity, requestCode: Int, block: () -> Unit) {
        // Below Android 11 this branch never opens the page, so block runs at once whatever the
        // legacy permissions are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + activity.packageName))
            activity.startActivityForResult(intent, requestCode)
        } else {
            block()
        }
    }

    /**
     * 有存储权限时执行, 没有则先申请, 全部授予后执行。
     * Android 11 起读写权限不再管存储访问(由 requestManageStorage 负责), 直接执行。
     */
    fun runWithPermission(activity: Activity, block: () -> Unit) {
        // The cast below needs a FragmentActivity: a plain Activity missing a permission fails
        // here with ClassCastException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || hasPermissions(storagePermissions, activity)) {
            block()
            return
        }
        // requestEach emits one result per permission, and all folds them into a single true only
        // if both were granted. On any refusal, block never runs and nothing else happens.
        RxPermissions(activity as FragmentActivity).requestEach(*storagePermissions)
            .all { it.granted }
            .subscribe { granted -> if (granted) block() }
    }
}
