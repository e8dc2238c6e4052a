package app.qr.ui

import app.key.model.BooleanState
import app.key.model.CameraReadyState
import app.key.model.QrCodeState
import app.key.model.ScanState
import android.view.View
import androidx.lifecycle.Observer
import org.fenvinia.acid.R

/**
 * Observes scan state: highlights the hint and enables the pass button while a
 * QR code is detected, and hands the scanned text to the listener
 */
class StateObserver(
    val fragment: ScannerFragment
) : Observer<ScanState> {
    override fun onChanged(state: ScanState) {
        when(state) {
            is CameraReadyState -> fragment.resetHints()
            is BooleanState -> {
                // Set only when the number of detections changes, so the green hint stays until
                // detections drop to zero.
                if(state.enabled) {
                    fragment.requireView().findViewById<View>(R.id.qr_code_hint).setBackgroundResource(
                        R.drawable.qr_hint_green)
                    fragment.requireView().findViewById<View>(R.id.qr_code_pass).alpha = 1f
                    fragment.requireView().findViewById<View>(R.id.qr_code_pass).isClickable = true
                } else {
                    fragment.resetHints()
                }
            }
            is QrCodeState -> {
                // Posted once per detect call, which also releases the detector, so no further
                // text follows.
                fragment.listener.onText(state.mobileQr)
            }
        }
    }
}
