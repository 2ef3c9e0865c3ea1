/*
 * Saves a photo record through the camera repository, and only after that call returns sets
 * currentFileKey to the given key.
 */
package com.app.ui

import app.database.bean.PhotoDaoBean as PhotoBean

suspend fun UpdateFileCoroutine(
    viewModel: RecognitionViewModel,
    photoDaoBean: PhotoBean,
    keyEvent: String
) {
    viewModel.getCameraRepository().updateFile(photoDaoBean)
    viewModel.currentFileKey.value = keyEvent
}
