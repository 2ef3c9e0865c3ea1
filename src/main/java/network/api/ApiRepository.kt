/*
 * Wraps remote service calls into RequestResult values. The six recognition endpoints pass an id
 * and a parameter map straight to the service and wrap whatever comes back in Success, with no
 * status check. Login, SMS and feedback come in pairs: the public method runs its request
 * counterpart inside apiCall. The request method turns a response code of 200 into Success
 * carrying the response data, and any other code into Error holding an IOException. Every method
 * builds a fresh ApiClient(1) and keeps no state between calls, so the calls need no particular
 * order.
 */
package network.api

import com.app.model.BusinessLicenseResponse
import com.app.model.CarQualityResponse
import com.app.model.FeedbackRequest
import com.app.model.LocationIdentyResponse
import com.app.model.RedWineResponse
import com.app.model.SealIdentyResponse
import com.app.model.UserInfo
import com.app.model.result.RequestResult
import network.client.ApiClient
import network.model.CarIdentyResponse
import network.util.apiCall
import java.io.IOException

class ApiRepository {

    /**
     * @return RequestResult
     */
    suspend fun redWine(id: String, params: HashMap<String, String>): RequestResult<RedWineResponse> {
        // The service result is wrapped in Success without inspecting any status field, and an
        // exception thrown by the call is not caught here, so it reaches the caller. The five
        // methods below follow the same pattern.
        return ApiClient(1).service().redWine(id, params).run {
            RequestResult.Success(this)
        }
    }

    /**
     * @return RequestResult
     */
    suspend fun carQuality(id: String, params: HashMap<String, String>): RequestResult<CarQualityResponse> {
        return ApiClient(1).service().carQuality(id, params).run {
            RequestResult.Success(this)
        }
    }

    /**
     * @return RequestResult
     */
    suspend fun carIdenty(id: String, params: HashMap<String, String>): RequestResult<CarIdentyResponse> {
        return ApiClient(1).service().carIdenty(id, params).run {
            RequestResult.Success(this)
        }
    }

    /**
     * @return RequestResult
     */
    suspend fun locationIdenty(id: String, params: HashMap<String, String>): RequestResult<LocationIdentyResponse> {
        return ApiClient(1).service().locationIdenty(id, params).run {
            RequestResult.Success(this)
        }
    }

    /**
     * @return RequestResult
     */
    suspend fun sealIdenty(id: String, params: HashMap<String, String>): RequestResult<SealIdentyResponse> {
        return ApiClient(1).service().sealIdenty(id, params).run {
            RequestResult.Success(this)
        }
    }

    /**
     * @return RequestResult
     */
    suspend fun businessLicense(id: String, params: HashMap<String, String>): RequestResult<BusinessLicenseResponse> {
        return ApiClient(1).service().businessLicense(id, params).run {
            RequestResult.Success(this)
        }
    }


    /**
     * 获取user info
     *
     * @return 用户信息
     */
    suspend fun login(headers: Map<String, Any>, phone: String, code: String): RequestResult<UserInfo> {
        // The inner let hands back the request result unchanged, so apiCall receives exactly what
        // requestLogin returns.
        return apiCall {
            requestLogin(headers, phone, code).let { result ->
                result
            }
        }
    }

    /**
     * @return user info
     */
    suspend fun requestLogin(headers: Map<String, Any>, phone: String, code: String): RequestResult<UserInfo> {
        val def = ApiClient(1).service().login(phone = phone, code = code, headers = headers)
        // Only code 200 counts as success, so a response with code 401 becomes Error even if it
        // carries data.
        return if (def.code == 200) {
            RequestResult.Success(def.data)
        } else {
            // Calling toString on a null message yields the text null, so the exception always has
            // a message.
            RequestResult.Error(IOException(def.message.toString()))
        }
    }

    /**
     * 获取短信验证码
     */
    suspend fun getSMS(headers: Map<String, Any>, phone: String, from: String): RequestResult<*> {
        return apiCall {
            requestSMS(headers, phone, from).let { result ->
                result
            }
        }
    }

    /**
     * 发送短信验证码
     */
    suspend fun requestSMS(headers: Map<String, Any>, phone: String, from: String): RequestResult<*> {
        // Arguments are passed by position here, unlike the named arguments in requestLogin, so
        // their order must match the parameter order of requestSms.
        val def = ApiClient(1).service().requestSms(headers, phone, from)
        return if (def.code == 200) {
            RequestResult.Success(def.data)
        } else {
            RequestResult.Error(IOException(def.message.toString()))
        }
    }


    /**
     * 协程调用方式的网络请求
     */
    suspend fun feedback(feedbackRequest: FeedbackRequest): RequestResult<String> {
        return apiCall {
            requestFeedback(feedbackRequest).let { result ->
                result
            }
        }
    }

    suspend fun requestFeedback(feedbackRequest: FeedbackRequest): RequestResult<String> {
        val def = ApiClient(1).service().requestFeedback(feedbackRequest)
        return if (def.code == 200) {
            RequestResult.Success(def.data)
        } else {
            // The prefix and the message are joined with no separator, so a message of Timeout
            // yields Failed to get feedbackTimeout.
            RequestResult.Error(IOException("Failed to get feedback" + def.message))
        }
    }

}
