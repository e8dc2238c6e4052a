/*
 * Forwards each detection array to callback and then stores that array and its size on the
 * scanner, so the scanner fields change only after the callback returns.
 */
package app.qr.detect

import android.util.SparseArray

class DetectionCallback(
    private val callback: (detections: SparseArray<l.b.a.b.o.d.a_2>) -> Unit,
    private val scanner: BarcodeScanner
) : l.b.a.b.o.b.b_2<l.b.a.b.o.d.a_2> {
    override fun a(detectionResult: l.b.a.b.o.b.a_2<l.b.a.b.o.d.a_2>) {
        callback(detectionResult.a)
        scanner.apply {
            detectionCount = detectionResult.a.size()
            detections = detectionResult.a
        }
    }

    override fun release() {
    }
}
