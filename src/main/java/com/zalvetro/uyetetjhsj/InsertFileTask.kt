/*
 * Inserts a photo record through the view model's camera repository and publishes a result that
 * keyEvent selects.
 */
package com.zalvetro.uyetetjhsj

import com.app.ui.RecognitionViewModel
import app.database.bean.PhotoDaoBean

internal class InsertFileTask (
     private val keyEvent: String,
    private val viewModel: RecognitionViewModel,
    private val photoDaoBean: PhotoDaoBean
)  {
    suspend fun run() {
        viewModel.let {
            // The three listed keys publish the row ID that insertPhoto returns, while any other
            // key drops that ID and publishes the key itself to currentFileKey.
            when (keyEvent) {
                "save_id_insert",
                "complate_insert_flod",
                "save_tensile_insert" -> {
                    it.insertedRowId.setValue(viewModel.getCameraRepository()
                        .insertPhoto(photoDaoBean))
                }
                else -> {
                    it.getCameraRepository().insertPhoto(photoDaoBean)
                    it.currentFileKey.setValue(keyEvent)
                }
            }
        }
    }
}
