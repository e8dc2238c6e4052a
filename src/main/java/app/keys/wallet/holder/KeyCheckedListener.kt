/*
 * Passes checkbox changes for one bound key to the holder's listener.
 */
package app.keys.wallet.holder

import android.widget.CompoundButton
import org.lansaria.access.key.Key

class KeyCheckedListener(
    private val holder: KeyViewHolder,
    private val key: Key
) : CompoundButton.OnCheckedChangeListener {
    /**
     * With no listener the change is dropped and Unit is returned, which keeps the expression body
     * the interface's Unit type.
     */
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) =
        holder.listener?.onKeyDefaultChanged(key, isChecked) ?: Unit
}
