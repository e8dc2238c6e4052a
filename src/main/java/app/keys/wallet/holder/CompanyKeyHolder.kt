/*
 * Company key card that uses its own gradient and a label built from the key's profile id.
 */
package app.keys.wallet.holder

import android.graphics.drawable.Drawable
import android.view.View
import app.keys.state.KeyActionListener
import kotlinx.coroutines.CoroutineScope
import org.fenvinia.acid.R
import org.lansaria.access.key.CompanyKey
import org.lansaria.access.key.Key

class CompanyKeyHolder(
    view: View,
    scope: CoroutineScope,
    listener: KeyActionListener? = null,
) : CardKeyViewHolder(view, scope, listener) {

    override fun getLabel(key: Key): String {
        // bindKey asks for this label only when the key still has its default name. A CompanyKey
        // gets its profileId formatted into the company_key string, and any other key falls back
        // to its own name.
        return (key as? CompanyKey)?.run {
            getContext().getString(R.string.company_key, profileId.toString())
        } ?: key.name
    }

    override fun getBackgroundDrawable(): Drawable? {
        return itemView.context.getDrawable(R.drawable.company_gradient_background)
    }
}
