/*
 * Captures a redWine request's token and body at construction and runs it as a suspend block
 * returning the repository's RequestResult unchanged.
 */
package com.app.ui

import com.app.model.RedWineResponse
import com.app.model.result.RequestResult
import kotlinx.coroutines.CoroutineScope
import java.util.HashMap

internal class RedWineSuspendLambda(
    private val viewModel: RecognitionViewModel,
    private val accessToken: String,
    private val body: HashMap<String, String>
) :
    suspend (CoroutineScope) -> RequestResult<RedWineResponse> {
    /**
     * The scope argument is not used by this call.
     */
    override suspend fun invoke(scope: CoroutineScope): RequestResult<RedWineResponse> =
        viewModel.getCameraRepository().redWine(accessToken, body)
}
