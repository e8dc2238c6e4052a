/*
 * A LiveData Observer for key lists that hands each emitted list to the supplied lambda.
 */
package app.keys.ui

import androidx.lifecycle.Observer
import org.lansaria.access.key.Key

class KeyListObserver(private val handler: (keys: List<Key>) -> Unit) : Observer<List<Key>> {

    override fun onChanged(value: List<Key>) {
        handler.invoke(value)
    }
}
