package com.app.ui

import com.service.model.LocationIdentyResponse
import com.service.model.network.RequestResult

suspend fun LocationIdentyCoroutine(
    viewModel: RecognitionViewModel,
    accessToken: String,
    body: HashMap<String, String>
): RequestResult<LocationIdentyResponse> {
    // Token and body are forwarded unchanged, with no check for an empty map.
    return viewModel.getCameraRepository().locationIdenty(
        accessToken,
        body
    )
}
