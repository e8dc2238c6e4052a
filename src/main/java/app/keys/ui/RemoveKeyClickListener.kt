/*
 * Sends a remove click to the dialog's callback and dismisses the dialog when dismissOnClick is
 * set.
 */
package app.keys.ui

import android.view.View

class RemoveKeyClickListener(private val dialog: KeySettingsDialog) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.keySettingsListener.onRemoveKey()

        if (dialog.dismissOnClick) {
            dialog.dismiss()
        }
    }
}
