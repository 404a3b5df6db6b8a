/*
 * One shared decoder turns a camera preview frame into the text of a QR code. Each decode call
 * builds its own reader, so calls share no reader state. The frame's first width×height bytes are
 * read as the luminance plane.
 */
package unnamed

import android.content.Context
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer

/**
 * Decodes the QR code in a camera frame (NV21, luminance first) in the background, or gives null.
 */
class FrameDecoder private constructor() {

    fun decode(context: Context, data: ByteArray, width: Int, height: Int, rotation: Int): String? {
        val reader = MultiFormatReader()
        // Only QR codes are looked for, and TRY_HARDER trades speed for finding codes in poorer
        // frames.
        reader.setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE), DecodeHintType.TRY_HARDER to true))
        val source = PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)
        return try {
            reader.decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: ReaderException) {
            null
        }
    }

    companion object {
        private val instance = FrameDecoder()

        @JvmStatic
        fun getInstance(): FrameDecoder = instance
    }
}
