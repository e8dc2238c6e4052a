// Stands in for the barcode detector's native handle and options of Play services' vision API, which need a
// phone's Play services; here the decoding is ZXing's (see l.b.a.b.o.d.b).
package l.b.a.b.i.l

import android.content.Context

/** Detector options: a is the mask of barcode formats to find (256 = QR code). */
class o2 {
    var a = 0
}

/** The handle the detector decodes through, with its options. */
class h4(context: Context, val options: o2) {
    /** Whether the decoder can run: ZXing is part of the app, so always. */
    fun b(): Boolean = true
}
