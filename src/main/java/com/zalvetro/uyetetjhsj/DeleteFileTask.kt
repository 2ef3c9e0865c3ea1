/*
 * Deletes one photo record through the view model's camera repository, then publishes the given
 * key to currentFileKey after the delete returns.
 */
package com.zalvetro.uyetetjhsj

import com.app.ui.RecognitionViewModel
import app.database.bean.PhotoDaoBean

internal class DeleteFileTask (
    private val viewModel: RecognitionViewModel ,
    private val photoDaoBean: PhotoDaoBean,
    private val keyEvent: String
    ) {

    suspend fun run() {
        viewModel.getCameraRepository().deletePhoto(photoDaoBean)
        viewModel.currentFileKey.setValue(keyEvent)
    }
}
