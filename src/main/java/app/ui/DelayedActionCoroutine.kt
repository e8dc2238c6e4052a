package app.ui

import kotlinx.coroutines.delay
import org.fenvinia.main_screen.view.MainActivity

class DelayedActionCoroutine(
    private val delayMillis: Long,
    private val activity: MainActivity
) {

    // Stops the search once the delay has passed
    suspend fun invoke() {
        // If the coroutine is cancelled during the delay, stopSearch never runs.
        delay(delayMillis)
        MainActivity.stopSearch(activity)
    }
}
