package app.keys.wallet.holder

import app.keys.state.ConfirmCallback
import kotlinx.coroutines.launch
import org.lansaria.access.key.Key

/**
 * Applies the dialog result to the key and updates the card name from the listener's reply.
 */
class KeyDialogCallback(
    private val holder: KeyViewHolder,
    private val key: Key
) : ConfirmCallback {

    override fun onChangeKeyName() {
        // renameKey runs in the holder scope, so it may suspend before the name view is updated.
        holder.scope.launch {
            val listener = holder.listener ?: return@launch
            // An unnamed key sends its type label instead of the default name.
            val name = if (key.name == key.defaultKeyName) holder.getLabel(key) else key.name
            holder.getNameView().text = listener.renameKey(key, name)
        }
    }

    override fun onRemoveKey() {
        holder.listener?.showDeleteConfirmation(key)
    }
}
