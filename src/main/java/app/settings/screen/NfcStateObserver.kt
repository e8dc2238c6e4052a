/*
 * Passes each AvailabilityState that LiveData delivers to a lambda; a null value throws
 * NullPointerException first.
 */
package app.settings.screen

import androidx.lifecycle.Observer
import app.animation.AvailabilityState

class NfcStateObserver(
    private val handler: (AvailabilityState) -> Unit
) : Observer<AvailabilityState> {

    override fun onChanged(value: AvailabilityState?) {
        handler(value!!)
    }
}
