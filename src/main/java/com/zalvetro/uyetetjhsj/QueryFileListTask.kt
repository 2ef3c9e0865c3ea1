package com.zalvetro.uyetetjhsj

internal class QueryFileListTask (
    private val viewModel: RecognitionViewModel
)  {

    suspend fun run () {
        // Observers get the list only after the query finishes.
        viewModel.photoFileList.setValue(viewModel.getCameraRepository().queryFileList())
    }
}
