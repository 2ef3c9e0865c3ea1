/*
 * Suspends until the view model's camera repository runs carQuality with the token and body, then
 * returns that RequestResult unchanged.
 */
package com.app.ui

import com.app.model.CarQualityResponse
import com.app.model.result.RequestResult

suspend fun CarQualityCoroutine(
    viewModel: RecognitionViewModel,
    accessToken: String,
    body: HashMap<String, String>
): RequestResult<CarQualityResponse> {
    return viewModel.getCameraRepository().carQuality(
        accessToken,
        body
    )
}
