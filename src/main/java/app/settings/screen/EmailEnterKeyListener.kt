package app.settings.screen

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import app.animation.NfcCallback

/**
 * Enter in the name field sends the demand letter, as the mail button does.
 */
class EmailEnterKeyListener(private val fragment: SettingsFragment) : View.OnKeyListener {

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        // Only the key-down of Enter sends. The key-up and other keys return false and reach the
        // field.
        if (event.action != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_ENTER) return false
        // The host activity is the fragment's NfcCallback (checked in SettingsFragment.onAttach).
        (fragment.requireActivity() as NfcCallback).onDemandLetterRequested((v as EditText).text.toString())
        // Consumes Enter, so the field gets no new line.
        return true
    }
}
