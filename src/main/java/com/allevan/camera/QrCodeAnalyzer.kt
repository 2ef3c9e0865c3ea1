/*
 * Runs ZXing on CameraX analysis frames and looks only for QR codes. analyze copies the Y plane,
 * wraps it as a luminance source and decodes it. A hit is posted to the main looper for onResult
 * and a miss is swallowed. In every case the reader is reset and the frame closed.
 */
package com.allevan.camera

import android.os.Handler
import android.os.Looper
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer

/**
 * Decodes QR codes from the luminance plane of each analysis frame. A decoded text is handed to
 * onResult on the main thread; frames without a code are dropped. Every frame is closed so that
 * the next one is delivered.
 */
class QrCodeAnalyzer(private val onResult: (String?) -> Unit) : ImageAnalysis.Analyzer {

    /**
     * One reader is reused for every frame. Its hints limit decoding to QR_CODE, so no time is
     * spent on other formats.
     */
    private val reader = MultiFormatReader().apply {
        setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE)))
    }
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun analyze(image: ImageProxy) {
        try {
            val plane = image.planes[0]
            val buffer = plane.buffer
            val data = ByteArray(buffer.remaining())
            buffer.get(data)
            // rowStride serves as the data width because rows can be padded beyond image.width.
            // The crop then keeps only the visible width; for example, a 1080-wide frame with
            // stride 1088 is read as 1080 columns.
            val source = PlanarYUVLuminanceSource(
                data, plane.rowStride, image.height, 0, 0, image.width, image.height, false
            )
            val text = reader.decodeWithState(BinaryBitmap(HybridBinarizer(source))).text
            mainHandler.post { onResult(text) }
        } catch (e: ReaderException) {
            // no QR code in this frame
        } finally {
            // reset clears the state that decodeWithState keeps between calls, so one frame cannot
            // affect the next.
            reader.reset()
            image.close()
        }
    }
}
