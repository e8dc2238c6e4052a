// Stands in for the barcode detector of Play services' vision API, which needs a phone's Play services:
// QR codes are decoded by ZXing from the frame's bitmap, or else from its NV21 data.
package l.b.a.b.o.d

import android.util.SparseArray
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.qrcode.QRCodeMultiReader
import l.b.a.b.i.l.h4
import l.b.a.b.o.c_2

/** The barcode detector; c is its decoder handle. */
class b(val c: h4, other: Any?) {

    /** Finds the QR codes in a frame, keyed by their order; none when the options leave out QR codes. */
    fun a(frame: c_2): SparseArray<a_2> {
        val found = SparseArray<a_2>()
        // Only QR codes are decoded here; Play services' BarcodeDetector also finds the other
        // formats in the mask.
        if (c.options.a and QR_CODE == 0) return found
        val bitmap = frame.c
        val source = if (bitmap != null) {
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        } else {
            PlanarYUVLuminanceSource(frame.a().array(), frame.a.a, frame.a.b, 0, 0, frame.a.a, frame.a.b, false)
        }
        try {
            QRCodeMultiReader()
                .decodeMultiple(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.TRY_HARDER to true))
                .forEachIndexed { i, result -> found.put(i, a_2(result.text)) }
        } catch (e: ReaderException) {
            // No QR code in the frame.
        }
        return found
    }

    private companion object {
        const val QR_CODE = 256
    }
}
