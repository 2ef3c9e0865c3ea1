package com.app.ui

import com.model.response.RedWineResponse
import com.model.response.network.RequestResult
import kotlinx.coroutines.CoroutineScope
import java.util.HashMap

/**
 * Holds the token and body given at construction, and every invocation sends them to redWine
 * again.
 */
internal class RedWineSuspendLambda(
    private val viewModel: RecognitionViewModel,
    private val accessToken: String,
    private val body: HashMap<String, String>
) :
    suspend (CoroutineScope) -> RequestResult<RedWineResponse> {
    override suspend fun invoke(scope: CoroutineScope): RequestResult<RedWineResponse> =
        viewModel.getCameraRepository().redWine(accessToken, body)
}
