/*
 * Fades the light_indicator view over 450 ms, to alpha 0 while searching or to alpha 1 otherwise,
 * then flips activity.isSearching.
 */
package app.ui

import android.view.View
import org.fenvinia.acid.R
import org.fenvinia.main_screen.view.MainActivity

class LightIndicatorToggle(
    private val activity: MainActivity
) : Runnable {

    override fun run() {
        val indicator = activity.findViewById<View>(R.id.light_indicator)
        indicator.animate()
            .alpha(if (activity.isSearching) 0f else 1f)
            .setDuration(450)
            .start()
        // The flip happens after the fade starts, so the target alpha comes from the old value.
        activity.isSearching = !activity.isSearching
    }
}
