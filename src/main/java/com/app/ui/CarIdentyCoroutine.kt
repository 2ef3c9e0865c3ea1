package com.app.ui

import base.api.entity.entity.entity.BusinessLicenseResponse
import com.service.model.network.RequestResult

suspend fun CarIdentyCoroutine(
    viewModel: RecognitionViewModel,
    accessToken: String,
    body: HashMap<String, String>
): RequestResult<BusinessLicenseResponse> {
    // Delegates to businessLicense; its RequestResult is passed back without inspection.
    return viewModel.getCameraRepository().businessLicense(
        accessToken,
        body
    )
}
