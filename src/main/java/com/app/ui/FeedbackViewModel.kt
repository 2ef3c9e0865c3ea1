/*
 * Submits feedback inside launchRequest. The repository call runs on the IO dispatcher, and the
 * outcome is then posted to submitResult. Both outcomes go into the same String LiveData, and an
 * Error whose exception has no message posts null.
 */
package com.app.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.app.model.FeedbackRequest
import com.app.model.result.RequestResult
import com.zalvetro.uyetetjhsj.mvndhhess.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.api.ApiRepository

class FeedbackViewModel(
    private val apiRepository: ApiRepository
) : BaseViewModel() {
    private val submitResult = MutableLiveData<String>()

    fun getSubmitResult(): LiveData<String> = submitResult

    // 提交反馈, 成功时是服务端返回的文字, 失败时是错误信息
    fun submit(feedbackRequest: FeedbackRequest) = launchRequest {
        val result = withContext(Dispatchers.IO) { apiRepository.feedback(feedbackRequest) }
        when (result) {
            is RequestResult.Success -> submitResult.value = result.data
            is RequestResult.Error -> submitResult.value = result.exception.message
        }
    }
}
