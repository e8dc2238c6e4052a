package app.qr.ui

import android.view.View

/**
 * Calls the listener's onOpenFile when clicked
 */
class OpenFileClickListener(val fragment: ScannerFragment) : View.OnClickListener {
    /**
     * Assumes onAttach has run; reading listener before that throws because it is lateinit.
     */
    override fun onClick(view: View?) {
        fragment.listener.onOpenFile()
    }
}
