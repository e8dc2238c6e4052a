/*
 * Opens the key settings dialog when a card's settings icon is clicked.
 */
package app.keys.wallet.holder

import android.view.View
import app.keys.ui.KeySettingsDialog
import org.lansaria.access.key.Key

class KeyClickListener(
    private val holder: KeyViewHolder,
    private val key: Key
) : View.OnClickListener {
    /**
     * Each click builds a new dialog and callback, both tied to the holder and the key captured
     * when the card was bound.
     */
    override fun onClick(v: View?) =
        KeySettingsDialog(
            holder.getContext(),
            KeyDialogCallback(holder, key)
        ).show()
}
