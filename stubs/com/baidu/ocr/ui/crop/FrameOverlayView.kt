// Stand-in for the Baidu OCR UI module's com.baidu.ocr.ui.crop.FrameOverlayView: draws the crop frame
// (the view's bounds inset by a tenth on each side) and dims what lies outside it.
package com.baidu.ocr.ui.crop

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

class FrameOverlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val shade = Paint().apply { color = Color.argb(128, 0, 0, 0) }
    private val border = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
    }

    /** The frame in view coordinates. */
    val frameRect: Rect
        get() = Rect(width / 10, height / 10, width - width / 10, height - height / 10)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val frame = frameRect
        canvas.drawRect(0f, 0f, width.toFloat(), frame.top.toFloat(), shade)
        canvas.drawRect(0f, frame.bottom.toFloat(), width.toFloat(), height.toFloat(), shade)
        canvas.drawRect(0f, frame.top.toFloat(), frame.left.toFloat(), frame.bottom.toFloat(), shade)
        canvas.drawRect(frame.right.toFloat(), frame.top.toFloat(), width.toFloat(), frame.bottom.toFloat(), shade)
        canvas.drawRect(frame, border)
    }
}
