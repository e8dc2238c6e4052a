/*
 * Adapts a Boolean lambda into a LiveData Observer that forwards each emitted value unchanged.
 */
package app.keys.ui

import androidx.lifecycle.Observer

class BooleanFlagObserver(private val handler: (flag: Boolean) -> Unit) : Observer<Boolean> {

    override fun onChanged(value: Boolean) {
        handler.invoke(value)
    }
}
