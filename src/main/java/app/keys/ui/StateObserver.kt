/*
 * A LiveData Observer that hands each new KeyListState to the supplied lambda unchanged.
 */
package app.keys.ui

import androidx.lifecycle.Observer
import app.keys.state.KeyListState

class StateObserver(private val handler: (state: KeyListState) -> Unit) : Observer<KeyListState> {

    override fun onChanged(value: KeyListState) {
        handler.invoke(value)
    }
}
