/*
 * A single shared instance serves every dialog, since it keeps no state.
 */
package app.keys.ui

import android.content.DialogInterface

/**
 * Closes the dialog, doing nothing else.
 */
class DismissClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // A null dialog is ignored.
        dialog?.dismiss()
    }

    companion object {
        val instance = DismissClickListener()
    }
}
