package com.allevan.jterejsjs.jjdheegs

import androidx.lifecycle.MutableLiveData
import app.data.remote.repository.ModuleConfig
import com.nvelerwa.utetkksd.UserInfo
import com.nvelerwa.utetkksd.jxhey.RequestResult
import com.zalvetro.uyetetjhsj.mvndhhess.BaseViewModel
import kotlinx.coroutines.withContext
import u416u416u416u311eu427u427u427u427u427.u427u3113u3113u427u311eu311eu416u416u416u3113.u416u311eu427u427u3113u3113u311eu3113

class AuthViewModel(
    private val repository: ModuleConfig
) : BaseViewModel() {

    val smsLiveData = MutableLiveData<Any>()
    val userLiveData = MutableLiveData<UserInfo>()
    val errorLiveData = MutableLiveData<String>()

    fun getSMS(headers: Map<String, Any>, phone: String, from: String) = launchRequest({
        // The repository call runs inside withContext; the result is handled only after it
        // returns, in the launching coroutine's context, because LiveData.value must be set on the
        // main thread.
        val result = withContext(u416u311eu427u427u3113u3113u311eu3113.ЖㄓㄞЖㄓЧ) { repository.getSMS(headers, phone, from) }
        when (result) {
            is RequestResult.Success -> {
                smsLiveData.value = result.data
            }
            is RequestResult.Error -> {
                // Both requests report failures here, so observers cannot tell which call failed;
                // a null exception message is passed on as null.
                errorLiveData.value = result.exception.message
            }
        }
    })


    fun login(map: Map<String, Any>, phone: String, code: String) = launchRequest({
        val result = withContext(u416u311eu427u427u3113u3113u311eu3113.ЖㄓㄞЖㄓЧ) { repository.login(map, phone, code) }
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
