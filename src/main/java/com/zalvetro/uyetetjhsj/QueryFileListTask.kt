/*
 * Queries the camera repository's file list and publishes it to the view model's photoFileList.
 */
package com.zalvetro.uyetetjhsj

import com.app.ui.RecognitionViewModel

internal class QueryFileListTask (
    private val viewModel: RecognitionViewModel
)  {

    suspend fun run () {
        viewModel.photoFileList.setValue(viewModel.getCameraRepository().queryFileList())
    }
}
