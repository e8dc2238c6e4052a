/*
 * Ties a camera to a surface's lifecycle. On creation it calls camera.a(holder), derives the
 * scanner's crop square from camera.f, then hands the camera to callback. On destruction it calls
 * camera.b() and unregisters itself.
 */
package app.qr.detect

import android.view.SurfaceHolder

class CameraSurfaceCallback(
    private val camera: l.b.a.b.o.a_2,
    private val scanner: BarcodeScanner,
    private val cropPercent: Int,
    private val callback: (l.b.a.b.o.a_2) -> Unit
) : SurfaceHolder.Callback {
    override fun surfaceCreated(holder: SurfaceHolder) {
        camera.a(holder)
        // camera.f is read only after camera.a(holder) has run.
        scanner.setCropRect(camera.f, cropPercent)
        callback.invoke(camera)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        camera.b()
        holder.removeCallback(this)
    }

}
