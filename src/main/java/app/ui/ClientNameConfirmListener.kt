/*
 * On click, reads the EditText's text and passes it to owner.listener.onResult, empty text
 * included, then dismisses the dialog.
 */
package app.ui

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog

class ClientNameConfirmListener(
    private val owner: ListenerHolder,
    private val nameInput: EditText,
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val name = nameInput.text.toString()
        owner.listener.onResult(name)
        dialog.dismiss()
    }
}
