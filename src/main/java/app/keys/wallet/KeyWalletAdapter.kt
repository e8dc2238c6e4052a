/*
 * Shows a list of keys as cards in a card stack. Each key's type picks a view type number, the
 * number picks which holder class is built, and binding passes the key to that holder. Network,
 * company, encrypted and personal keys share the simple card layout, and every other key gets the
 * time layout. The same coroutine scope and listener go into every holder, where the settings
 * dialog and checkbox changes use them.
 */
package app.keys.wallet

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import app.cardstack.CardStackAdapter
import app.keys.state.KeyActionListener
import app.keys.wallet.holder.CompanyKeyHolder
import app.keys.wallet.holder.EncryptedKeyHolder
import app.keys.wallet.holder.KeyViewHolder
import app.keys.wallet.holder.NetworkKeyHolder
import app.keys.wallet.holder.PersonalKeyHolder
import app.keys.wallet.holder.TimeKeyHolder
import kotlinx.coroutines.CoroutineScope
import org.fenvinia.acid.R
import org.fenvinia.keys_settings.cards_stack.CardStackView
import org.lansaria.access.key.CompanyKey
import org.lansaria.access.key.EncryptedKey
import org.lansaria.access.key.Key
import org.lansaria.access.key.NetworkKey
import org.lansaria.access.key.PersonalKey

class KeyWalletAdapter(
    context: Context,
    private val scope: CoroutineScope,
    private val listener: KeyActionListener?,
    autoClear: Boolean
) : CardStackAdapter<Key>(context, autoClear) {

    /**
     * The first matching branch wins, so a key that is an instance of more than one listed type
     * gets the earlier number. Any key matching none of them returns 4.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is NetworkKey -> 0
            is CompanyKey -> 1
            is EncryptedKey -> 2
            is PersonalKey -> 3
            else -> 4 // TimeKey or any other
        }
    }

    /**
     * The numbers here must match getItemViewType. A number with no branch falls to else and
     * builds a TimeKeyHolder. Passing false for attachToRoot returns the inflated card without
     * adding it to parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): CardStackView.ViewHolder {
        val inflater = LayoutInflater.from(parent?.context)
        return when (viewType) {
            0 ->
                NetworkKeyHolder(
                    inflater.inflate(R.layout.simple_key_wallet_view, parent, false),
                    scope, listener
                )

            1 ->
                CompanyKeyHolder(
                    inflater.inflate(R.layout.simple_key_wallet_view, parent, false),
                    scope, listener
                )

            2 ->
                EncryptedKeyHolder(
                    inflater.inflate(R.layout.simple_key_wallet_view, parent, false),
                    scope, listener
                )

            3 ->
                PersonalKeyHolder(
                    inflater.inflate(R.layout.simple_key_wallet_view, parent, false),
                    scope, listener
                )

            else -> {
                // Every key outside the four listed types reaches this holder. Its bindKey fills
                // the date fields only when the key really is a TimeKey.
                TimeKeyHolder(
                    inflater.inflate(R.layout.time_key_wallet_view, parent, false), scope, listener
                )
            }
        }
    }

    /**
     * A null key, or a holder that is not a KeyViewHolder, is skipped, so that holder's views keep
     * whatever they last showed.
     */
    override fun bindView(key: Key?, position: Int, holder: CardStackView.ViewHolder?) {
        if (key != null && holder is KeyViewHolder) {
            holder.bindKey(key)
        }
    }
}
