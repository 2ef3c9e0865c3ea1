/*
 * Wraps the private settings SharedPreferences for boolean and string values. Writes use apply, so
 * they are saved asynchronously, and a missing key reads as false or null.
 */
package base.util.common

import android.content.Context
import com.uytegsjjs.yuetetsjs.App

/**
 * 本地设置: 首次标记、协议地址、各家 SDK 的 key 都存在同一个 SharedPreferences 里
 */
object AgreementStore {

    /**
     * The getter fetches the preferences from App.CONTEXT on every access, so App.CONTEXT must be
     * set before any read or write.
     */
    private val prefs get() = App.CONTEXT.getSharedPreferences("settings", Context.MODE_PRIVATE)

    fun put(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    fun put(key: String, value: String?) {
        prefs.edit().putString(key, value).apply()
    }

    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    fun get(key: String): String? = prefs.getString(key, null)
}
