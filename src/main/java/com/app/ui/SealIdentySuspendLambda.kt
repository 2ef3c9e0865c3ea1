/*
 * Captures a sealIdenty request's token and body at construction; invoking it suspends on the
 * repository call and returns its RequestResult unchanged.
 */
package com.app.ui

import com.app.model.SealIdentyResponse
import com.app.model.result.RequestResult
import kotlinx.coroutines.CoroutineScope
import java.util.HashMap

internal class SealIdentySuspendLambda(
    private val viewModel: RecognitionViewModel,
    private val accessToken: String,
    private val body: HashMap<String, String>
) :
    suspend (CoroutineScope) -> RequestResult<SealIdentyResponse> {
    /**
     * The repository is looked up on every invocation.
     */
    override suspend fun invoke(scope: CoroutineScope): RequestResult<SealIdentyResponse> =
        viewModel.getCameraRepository().sealIdenty(accessToken, body)
}
