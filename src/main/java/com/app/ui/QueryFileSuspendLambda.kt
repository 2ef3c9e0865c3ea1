/*
 * A suspend block that queries the file with the given id and writes the result into the view
 * model's queriedFile value.
 */
package com.app.ui

import kotlinx.coroutines.CoroutineScope

internal class QueryFileSuspendLambda(
	private val viewModel: RecognitionViewModel,
	private val id: Int
): suspend (CoroutineScope) -> Unit {
	override suspend fun invoke(scope: CoroutineScope) {
		viewModel.queriedFile.value = viewModel.getCameraRepository().queryFile(id)
	}
}
