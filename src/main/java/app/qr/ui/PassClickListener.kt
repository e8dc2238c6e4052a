package app.qr.ui

import android.view.View

/**
 * Asks the view model to read the detected QR code
 */
class PassClickListener(
    val fragment: ScannerFragment
) : View.OnClickListener {
    /**
     * Clicks while the button is disabled never reach here, since resetHints turns off
     * clickability.
     */
    override fun onClick(view: View?) {
        fragment.viewModel.detect()
    }
}
