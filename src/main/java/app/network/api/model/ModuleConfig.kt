/*
 * A thin login repository that passes SMS-code and login requests, headers included, unchanged to
 * ApiRepository and returns its RequestResult.
 */
package app.network.api.model

import com.app.model.UserInfo
import com.app.model.result.RequestResult
import network.api.ApiRepository

/**
 * 登录相关的仓库: 短信验证码和登录。
 */
class ModuleConfig(private val apiRepository: ApiRepository) {

    suspend fun getSMS(headers: Map<String, Any>, phone: String, from: String): RequestResult<*> =
        apiRepository.getSMS(headers, phone, from)

    suspend fun login(headers: Map<String, Any>, phone: String, code: String): RequestResult<UserInfo> =
        apiRepository.login(headers, phone, code)
}
