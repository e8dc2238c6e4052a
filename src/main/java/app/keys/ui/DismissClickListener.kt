package app.keys.ui

import android.content.DialogInterface

/**
 * Closes the dialog, doing nothing else.
 */
class DismissClickListener : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, i: Int) {
        di?.dismiss()
    }

    companion object {
        val instance = DismissClickListener()
    }
}
