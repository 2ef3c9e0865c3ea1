/*
 * Builds a new Retrofit ApiService on every service() call, using the base URL read at that
 * moment, so a changed setting takes effect on the next call; type is stored but not read here.
 */
package network.client

import android.content.Context
import com.jj.scan.farahead.R
import com.uytegsjjs.yuetetsjs.App
import network.api.ApiService
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 接口客户端。地址取设置 "api_base_url", 没有设置时取资源 R.string.api_base_url。
 */
class ApiClient(val type: Int) {

    fun service(): ApiService = Retrofit.Builder()
        .baseUrl(baseUrl())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)

    companion object {
        const val PREFS = "settings"
        const val KEY_BASE_URL = "api_base_url"

        // The stored setting wins over the resource. Retrofit rejects a base URL that does not end
        // with a slash.
        fun baseUrl(): String = App.CONTEXT.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_BASE_URL, null) ?: App.CONTEXT.getString(R.string.api_base_url)
    }
}
