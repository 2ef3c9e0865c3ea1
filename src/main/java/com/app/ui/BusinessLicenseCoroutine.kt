/*
 * Top-level suspend function that runs the business-license recognition call through the view
 * model's repository, using the given token and body.
 */
package com.app.ui

import com.app.model.BusinessLicenseResponse
import com.app.model.result.RequestResult

suspend fun BusinessLicenseCoroutine(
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
