/*
 * Suspends until the view model's camera repository runs locationIdenty with the token and body,
 * then returns that RequestResult unchanged.
 */
package com.app.ui

import com.app.model.LocationIdentyResponse
import com.app.model.result.RequestResult

suspend fun LocationIdentyCoroutine(
    viewModel: RecognitionViewModel,
    accessToken: String,
    body: HashMap<String, String>
): RequestResult<LocationIdentyResponse> {
    return viewModel.getCameraRepository().locationIdenty(
        accessToken,
        body
    )
}
