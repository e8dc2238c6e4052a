/*
 * Encrypted key card with a fixed label and its own gradient background.
 */
package app.keys.wallet.holder

import android.graphics.drawable.Drawable
import android.view.View
import app.keys.state.KeyActionListener
import kotlinx.coroutines.CoroutineScope
import org.fenvinia.acid.R
import org.lansaria.access.key.Key

class EncryptedKeyHolder(
    view: View,
    scope: CoroutineScope,
    listener: KeyActionListener? = null,
) : CardKeyViewHolder(view, scope, listener) {

    /**
     * The key is not read here, so every encrypted key that keeps its default name shows the same
     * text.
     */
    override fun getLabel(key: Key): String {
        return getContext().getString(R.string.encrypted_key)
    }

    override fun getBackgroundDrawable(): Drawable? {
        return itemView.context.getDrawable(R.drawable.encrypted_gradient_bacground)
    }
}
