/*
 * Wraps a Boolean lambda as a LiveData Observer that passes every value through.
 */
package app.keys.ui

import androidx.lifecycle.Observer

class BooleanObserver(private val handler: (flag: Boolean) -> Unit) : Observer<Boolean> {

    override fun onChanged(value: Boolean) {
        handler.invoke(value)
    }
}
