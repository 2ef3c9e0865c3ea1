// Stand-in for the Baidu OCR UI module's com.baidu.ocr.ui.crop.CropView: shows an image file fitted
// (centred) in the view and cuts out the part under a rectangle given in view coordinates.
package com.baidu.ocr.ui.crop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class CropView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var bitmap: Bitmap? = null
    private val matrix = Matrix()

    fun setFilePath(path: String) {
        bitmap = BitmapFactory.decodeFile(path)
        fit()
        invalidate()
    }

    /** The part of the image under [frame] (view coordinates), at the image's own resolution. */
    fun crop(frame: Rect): Bitmap {
        val source = checkNotNull(bitmap) { "no image to crop" }
        val inverse = Matrix()
        matrix.invert(inverse)
        val area = RectF(frame)
        inverse.mapRect(area)
        val left = area.left.toInt().coerceIn(0, source.width - 1)
        val top = area.top.toInt().coerceIn(0, source.height - 1)
        val right = area.right.toInt().coerceIn(left + 1, source.width)
        val bottom = area.bottom.toInt().coerceIn(top + 1, source.height)
        return Bitmap.createBitmap(source, left, top, right - left, bottom - top)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        fit()
    }

    private fun fit() {
        val source = bitmap ?: return
        matrix.setRectToRect(
            RectF(0f, 0f, source.width.toFloat(), source.height.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            Matrix.ScaleToFit.CENTER
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        bitmap?.let { canvas.drawBitmap(it, matrix, null) }
    }
}
