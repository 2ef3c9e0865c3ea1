/*
 * Requests an SMS code and logs in with phone and code through the repository, each wrapped in
 * launchRequest, and reports outcomes through LiveData. Success data goes to each call's own
 * LiveData, while failures from both calls share errorLiveData, so its observers cannot tell which
 * request failed.
 */
package com.allevan.jterejsjs.jjdheegs

import androidx.lifecycle.MutableLiveData
import app.network.api.model.ModuleConfig
import com.app.model.UserInfo
import com.app.model.result.RequestResult
import com.zalvetro.uyetetjhsj.mvndhhess.BaseViewModel
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

class AuthViewModel(
    private val repository: ModuleConfig
) : BaseViewModel() {

    val smsLiveData = MutableLiveData<Any>()
    val userLiveData = MutableLiveData<UserInfo>()
    val errorLiveData = MutableLiveData<String>()

    fun getSMS(headers: Map<String, Any>, phone: String, from: String) = launchRequest({
        // The repository call runs on the IO dispatcher, and the assignments below use value,
        // which LiveData accepts only on the main thread.
        val result = withContext(Dispatchers.IO) { repository.getSMS(headers, phone, from) }
        when (result) {
            is RequestResult.Success -> {
                smsLiveData.value = result.data
            }
            is RequestResult.Error -> {
                errorLiveData.value = result.exception.message
            }
        }
    })


    fun login(map: Map<String, Any>, phone: String, code: String) = launchRequest({
        // Same pattern as getSMS, with code in place of from.
        val result = withContext(Dispatchers.IO) { repository.login(map, phone, code) }
        when (result) {
            is RequestResult.Success -> {
                userLiveData.value = result.data
            }
            is RequestResult.Error -> {
                errorLiveData.value = result.exception.message
            }
        }
    })
}
