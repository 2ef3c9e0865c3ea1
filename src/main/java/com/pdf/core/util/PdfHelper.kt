/*
 * Builds a PDF one image at a time. create decodes the image, flattens any transparency onto
 * white, compresses it to JPEG at quality 90 and appends it to the in-memory page list for that
 * pdfPath. It then rebuilds the whole file from that list with write. The list lives in a
 * singleton map for the life of the process, so calling create again with the same path adds a
 * page rather than starting over.
 */
package com.pdf.core.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

/**
 * 图片转 PDF: 每次把一张图片加为 pdfPath 的新一页。
 * 记下每个 PDF 已加入的页面, 每次按全部页面重写文件, 所以每次调用后都是完整的多页 PDF。
 * 每页是一张 JPEG 图片(DCTDecode), 页面大小与图片一致。
 */
object PdfHelper {

    private class Page(val width: Int, val height: Int, val jpeg: ByteArray)

    /**
     * Keyed by output path; entries are never removed in this object.
     */
    private val pages = HashMap<String, MutableList<Page>>()

    fun create(imagePath: String, pdfPath: String) {
        val list = pages.getOrPut(pdfPath) { ArrayList() }
        val bitmap = BitmapFactory.decodeFile(imagePath)
        /**
         * An image that fails to decode adds no page, but the file is still rewritten from the
         * pages already stored.
         */
        if (bitmap != null) {
            // JPEG 没有透明: 透明的图片先画到白底上
            val opaque = if (bitmap.hasAlpha()) {
                Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888).also {
                    val canvas = Canvas(it)
                    canvas.drawColor(Color.WHITE)
                    canvas.drawBitmap(bitmap, 0f, 0f, null)
                }
            } else bitmap
            val jpeg = ByteArrayOutputStream()
            opaque.compress(Bitmap.CompressFormat.JPEG, 90, jpeg)
            // Page size uses the bitmap's pixel dimensions as points. For example, a 1000×1500
            // image gives a MediaBox of 0 0 1000 1500.
            list.add(Page(bitmap.width, bitmap.height, jpeg.toByteArray()))
            if (opaque !== bitmap) opaque.recycle()
            bitmap.recycle()
        }
        val file = File(pdfPath)
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { it.write(write(list)) }
    }

    // 对象: 1 目录, 2 页面树, 之后每页三个(页面, 内容流, 图片)
    private fun write(list: List<Page>): ByteArray {
        val out = ByteArrayOutputStream()
        val offsets = ArrayList<Int>()
        // Each object records its byte offset before it is written and takes the next 1-based
        // number, so the offsets list lines up with the xref entries.
        fun obj(vararg parts: Any) {
            offsets.add(out.size())
            out.write("${offsets.size} 0 obj\n".toByteArray())
            for (part in parts) out.write(if (part is ByteArray) part else part.toString().toByteArray())
            out.write("\nendobj\n".toByteArray())
        }
        out.write("%PDF-1.4\n".toByteArray())
        obj("<< /Type /Catalog /Pages 2 0 R >>")
        // Page i is object 3+3i, its content stream is 4+3i and its image is 5+3i. With two pages,
        // the kids are "3 0 R 6 0 R".
        val kids = list.indices.joinToString(" ") { "${3 + it * 3} 0 R" }
        obj("<< /Type /Pages /Kids [$kids] /Count ${list.size} >>")
        for ((i, page) in list.withIndex()) {
            val n = 3 + i * 3
            obj("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${page.width} ${page.height}] ",
                "/Resources << /XObject << /Im$i ${n + 2} 0 R >> >> /Contents ${n + 1} 0 R >>")
            // Scales the unit image square to the full page, then draws the image.
            val content = "q ${page.width} 0 0 ${page.height} 0 0 cm /Im$i Do Q"
            obj("<< /Length ${content.length} >>\nstream\n$content\nendstream")
            obj("<< /Type /XObject /Subtype /Image /Width ${page.width} /Height ${page.height} ",
                "/ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length ${page.jpeg.size} >>\nstream\n",
                page.jpeg, "\nendstream")
        }
        val xref = out.size()
        // Entry 0 is the free-list head. Each offset is padded to ten digits, so every xref line
        // is the fixed 20 bytes the format expects.
        val table = StringBuilder("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n")
        for (offset in offsets) table.append(String.format(Locale.US, "%010d 00000 n \n", offset))
        table.append("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        out.write(table.toString().toByteArray())
        return out.toByteArray()
    }
}
