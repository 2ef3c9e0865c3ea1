/*
 * Loads every stored record, then keeps one page. For index 2 and size 10, it drops 20 records and
 * takes up to 10, so a page past the end gives an empty list.
 */
package com.app.ui

import kotlinx.coroutines.CoroutineScope

/**
 * Puts page index (size records a page) of the stored records into photoFileList.
 */
internal class QueryFilePageCoroutine(
    private val index: Int,
    private val size: Int,
    private val viewModel: RecognitionViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val list = viewModel.getCameraRepository().queryFileList()
        viewModel.photoFileList.value = list.drop(index * size).take(size).toMutableList()
    }
}
