package com.pdf.core.util

import android.graphics.BitmapFactory
import android.graphics.pdf.PdfDocument
import java.io.File
import java.io.FileOutputStream

/**
 * 图片转 PDF: 每次把一张图片加为 pdfPath 的新一页。
 * 记下每个 PDF 已加入的图片, 每次按全部图片重写文件, 所以每次调用后都是完整的多页 PDF。
 */
object PdfHelper {

    private val pages = HashMap<String, MutableList<String>>()

    fun create(imagePath: String, pdfPath: String) {
        val images = pages.getOrPut(pdfPath) { ArrayList() }
        images.add(imagePath)
        val document = PdfDocument()
        for ((index, path) in images.withIndex()) {
            val bitmap = BitmapFactory.decodeFile(path) ?: continue
            // 页面大小与图片一致
            val page = document.startPage(PdfDocument.PageInfo.Builder(bitmap.width, bitmap.height, index + 1).create())
            page.canvas.drawBitmap(bitmap, 0f, 0f, null)
            document.finishPage(page)
            bitmap.recycle()
        }
        val file = File(pdfPath)
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { document.writeTo(it) }
        document.close()
    }
}
