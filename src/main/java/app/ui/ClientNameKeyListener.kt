/*
 * A key-driven counterpart of ClientNameConfirmListener: it gives the same onResult call with the
 * input text, followed by the dialog dismissal.
 */
package app.ui

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog

class ClientNameKeyListener(
    private val owner: ListenerHolder,
    private val nameInput: EditText,
    private val dialog: AlertDialog
) : View.OnKeyListener {
    // Pressing Enter confirms the entered name and closes the dialog
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        val name = nameInput.text.toString()
        // Only the down event of Enter acts. Its matching up event and every other key return
        // false, leaving them to the view's default handling.
        return if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            owner.listener.onResult(name)
            dialog.dismiss()
            true
        } else {
            false
        }
    }
}
