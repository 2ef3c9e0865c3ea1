/*
 * Captures a businessLicense request's token and body at construction and runs it as a suspend
 * block shaped like a coroutine-builder body, returning the repository's RequestResult.
 */
package com.app.ui

import com.app.model.BusinessLicenseResponse
import com.app.model.result.RequestResult
import kotlinx.coroutines.CoroutineScope
import java.util.HashMap

internal class BusinessLicenseSuspendLambda(
    private val viewModel: RecognitionViewModel,
    private val accessToken: String,
    private val body: HashMap<String, String>
) :
    suspend (CoroutineScope) -> RequestResult<BusinessLicenseResponse> {
    /**
     * Ignores the scope and fetches the repository from the view model on every call.
     */
    override suspend fun invoke(scope: CoroutineScope): RequestResult<BusinessLicenseResponse> =
        viewModel.getCameraRepository().businessLicense(accessToken, body)
}
