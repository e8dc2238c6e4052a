/*
 * Network key card with a fixed label and its own gradient background.
 */
package app.keys.wallet.holder

import android.graphics.drawable.Drawable
import android.view.View
import app.keys.state.KeyActionListener
import kotlinx.coroutines.CoroutineScope
import org.fenvinia.acid.R
import org.lansaria.access.key.Key

class NetworkKeyHolder(
    view: View,
    scope: CoroutineScope,
    listener: KeyActionListener? = null,
) : CardKeyViewHolder(view, scope, listener) {

    override fun getLabel(key: Key): String {
        // The key is not read here, so every network key that keeps its default name shows the
        // same label.
        return getContext().getString(R.string.network_key)
    }

    override fun getBackgroundDrawable(): Drawable? {
        return itemView.context.getDrawable(
            R.drawable.network_gradient_background
        )
    }
}
