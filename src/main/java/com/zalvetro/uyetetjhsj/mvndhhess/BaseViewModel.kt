package com.zalvetro.uyetetjhsj.mvndhhess

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 请求在 viewModelScope (主线程) 上启动, 页面销毁时一起取消。
 */
open class BaseViewModel : ViewModel() {

    fun launchRequest(block: suspend CoroutineScope.() -> Unit) = viewModelScope.launch { block() }
}
