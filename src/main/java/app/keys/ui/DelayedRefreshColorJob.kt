/*
 * Waits half a second, then sets the wallet screen's pull-to-refresh spinner to black.
 */
package app.keys.ui

import android.graphics.Color
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.coroutines.delay
import org.fenvinia.acid.R
import org.fenvinia.keys_settings.view.WalletActivity

class DelayedRefreshColorJob(private val activity: WalletActivity) {

    suspend fun run() {
        // Suspends the coroutine for 500 ms without blocking its thread.
        delay(500)

        activity.findViewById<SwipeRefreshLayout>(R.id.refresh_area).setColorSchemeColors(Color.BLACK)
    }
}
