/*
 * Runs call and returns its result; any thrown Exception becomes an Error wrapping it in an
 * IOException that keeps the original message and cause.
 */
package network.util

import com.app.model.result.RequestResult
import java.io.IOException

/**
 * 执行一次请求, 异常转为 RequestResult.Error。
 */
suspend fun <T : Any> apiCall(call: suspend () -> RequestResult<T>): RequestResult<T> {
    return try {
        call()
    } catch (e: Exception) {
        RequestResult.Error(IOException(e.message, e))
    }
}
