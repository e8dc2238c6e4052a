/*
 * Personal key card with a fixed label and its own gradient background.
 */
package app.keys.wallet.holder

import android.graphics.drawable.Drawable
import android.view.View
import app.keys.state.KeyActionListener
import kotlinx.coroutines.CoroutineScope
import org.fenvinia.acid.R
import org.lansaria.access.key.Key

class PersonalKeyHolder(
    view: View,
    scope: CoroutineScope,
    listener: KeyActionListener? = null,
) : CardKeyViewHolder(view, scope, listener) {

    override fun getLabel(key: Key): String {
        // The key is not read here, so every personal key that keeps its default name shows the
        // same label.
        return getContext().getString(R.string.personal_key)
    }


    override fun getBackgroundDrawable(): Drawable? {
        return itemView.context.getDrawable(R.drawable.personal_gradient_background)
    }
}
