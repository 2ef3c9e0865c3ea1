/*
 * Builds a list of function names and publishes it to the view model's functionNames.
 */
package com.zalvetro.uyetetjhsj

import com.app.ui.RecognitionViewModel
import java.util.ArrayList

internal class FuncationDataTask (
    private val isAgin: Int,
    private val contentType: Int,
    private val viewModel: RecognitionViewModel
) {
    fun run() {
        val photoList : MutableList<String> = ArrayList()
        // A nonzero isAgin keeps only the entry for contentType, so contentType 2 gives just the
        // text-extraction label and any value outside 0 to 2 gives an empty list.
        if (isAgin != 0) {
            when(contentType) {
                0 -> photoList.add("文档扫描")
                1 -> photoList.add("")
                2 -> photoList.add("文字提取")
            }
        } else {
            photoList.add("文档扫描")
            photoList.add("")
            photoList.add("文字提取")
        }
        viewModel.functionNames.setValue(photoList)
    }
}
