package app.ui

import android.view.View
import android.widget.EditText
import i.b.c.g

class ClientNameConfirmListener(
    private val owner: ListenerHolder,
    private val nameInput: EditText,
    private val dialog: g
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The text is read at click time, so edits up to the click count.
        val name = nameInput.text.toString()
        owner.listener.onClientNameEntered(name)
        // The listener is notified before the dialog closes.
        dialog.dismiss()
    }
}
