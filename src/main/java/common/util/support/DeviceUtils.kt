/*
 * Returns the Android ID from secure settings, or an empty string when that lookup gives null.
 */
package common.util.support

import android.provider.Settings
import com.uytegsjjs.yuetetsjs.App

object DeviceUtils {

    fun getDeviceId(): String =
        Settings.Secure.getString(App.CONTEXT.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
