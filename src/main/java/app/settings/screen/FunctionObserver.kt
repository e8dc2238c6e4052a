/*
 * Passes each Int that LiveData delivers to a lambda; a null value throws NullPointerException.
 */
package app.settings.screen

import androidx.lifecycle.Observer

class FunctionObserver(
    private val handler: (Int) -> Unit
) : Observer<Int> {

    override fun onChanged(value: Int?) {
        handler(value!!)
    }
}
