package app.qr.viewmodel

import android.content.Context
import android.util.SparseArray
import android.view.SurfaceHolder
import app.key.model.BooleanState
import app.key.model.CameraReadyState
import app.key.model.QrCodeState
import app.key.model.ScanState
import app.qr.detect.BarcodeScanner
import app.qr.detect.CameraSurfaceCallback
import app.qr.detect.DetectionCallback
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import l.b.a.b.o.a_2

/**
 * A view model that manages the camera and detector used to scan for QR codes
 */
class ScannerViewModel(
    val context: Context,
    val detector: BarcodeScanner
) : ViewModel() {
    val results = MutableLiveData<ScanState>()

    fun start(holder: SurfaceHolder) = viewModelScope.launch {
        // Percent of the shorter preview side that the detection crop covers
        val cropPercent = 50
        val onCameraReady: (a_2) -> Unit = { results.postValue(CameraReadyState(it)) }
        val onDetections: (SparseArray<l.b.a.b.o.d.a_2>) -> Unit = { newDetections ->
            if(newDetections.size() != detector.detectionCount){
                results.postValue(BooleanState(newDetections.size() != 0))
            }
        }
        with(detector) {
            barcodeDetector.c.b()
            // Build the camera
            val camera = a_2(null).apply {
                a = context
                d = 0
                g = 27f
                j = true
                m = this.a_3(this@with)
            }
            this.camera = camera
            // Hand the surface to the camera if it is already valid
            if (holder.surface.isValid) {
                camera.a(holder)
                // Set the crop for detection
                setCropRect(camera.f, cropPercent)
                // Tell the observer that the camera is ready
                onCameraReady(camera)
            }
            // Add a listener to the surface lifecycle
            holder.addCallback(CameraSurfaceCallback(camera, this, cropPercent, onCameraReady))
            // Swap in the new processor, releasing the previous one
            val processor = DetectionCallback(onDetections, this)
            // Locking on a keeps a detection in progress from using a processor that is being
            // released.
            synchronized(a) {
                b?.release()
                b = processor
            }
        }
    }

    // Post the first detected QR code and release the detector
    fun detect() = viewModelScope.launch {
        // Only the first detection is used; with none, nothing is posted and the detector stays
        // active.
        detector.detections?.valueAt(0)?.l?.let {
            results.value = QrCodeState(it)
            detector.release()
        }
    }

    // Release the detector when the view model is cleared
    override fun onCleared() = detector.release()
}
