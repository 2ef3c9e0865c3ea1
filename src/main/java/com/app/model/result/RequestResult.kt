/*
 * Sealed, so a when over Success and Error is exhaustive. Error is typed with Nothing, so it fits
 * any RequestResult<T>.
 */
package com.app.model.result

/**
 * 网络请求的结果: 成功带数据, 失败带异常。
 */
sealed class RequestResult<out T : Any> {
    class Success<out T : Any>(val data: T) : RequestResult<T>()
    class Error(val exception: Exception) : RequestResult<Nothing>()
}
