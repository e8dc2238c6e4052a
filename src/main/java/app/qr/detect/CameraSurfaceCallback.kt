package app.qr.detect

import android.view.SurfaceHolder

class CameraSurfaceCallback(
    private val camera: l.b.a.b.o.a_2,
    private val processor: BarcodeScanner,
    private val rotation: Int,
    private val callback: (l.b.a.b.o.a_2) -> Unit
) : SurfaceHolder.Callback {
    override fun surfaceCreated(holder: SurfaceHolder) {
        // The camera must start on this holder first, since cropping reads camera.f.
        camera.a(holder)
        processor.setCropRect(camera.f, rotation)
        // The callback receives the camera only after the crop rectangle is set.
        callback.invoke(camera)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // The camera stops before this callback unregisters itself from the holder.
        camera.b()
        holder.removeCallback(this)
    }

}
