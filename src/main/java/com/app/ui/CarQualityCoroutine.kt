package com.app.ui

import com.service.model.CarQualityResponse
import com.service.model.network.RequestResult

suspend fun CarQualityCoroutine(
    viewModel: RecognitionViewModel,
    accessToken: String,
    body: HashMap<String, String>
): RequestResult<CarQualityResponse> {
    // Returns the repository's RequestResult unchecked; callers handle its outcome.
    return viewModel.getCameraRepository().carQuality(
        accessToken,
        body
    )
}
