/*
 * Sends a rename click to the dialog's callback, then closes the dialog only when its
 * dismissOnClick flag is set.
 */
package app.keys.ui

import android.view.View

class ChangeKeyNameClickListener(private val dialog: KeySettingsDialog) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.keySettingsListener.onChangeKeyName()

        if (dialog.dismissOnClick) {
            dialog.dismiss()
        }
    }
}
