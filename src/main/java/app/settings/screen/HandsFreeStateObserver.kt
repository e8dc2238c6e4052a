/*
 * Passes each SwitchState that LiveData delivers to a lambda; a null value throws
 * NullPointerException first.
 */
package app.settings.screen

import androidx.lifecycle.Observer
import app.settings.SwitchState

class HandsFreeStateObserver(
    private val handler: (SwitchState) -> Unit
) : Observer<SwitchState> {

    override fun onChanged(value: SwitchState?) {
        handler(value!!)
    }
}
