/*
 * Handles a tap by starting the activity named by an ActivityLocation's package and class name,
 * using an explicit intent built from the fragment's current context.
 */
package app.settings.screen

import android.content.ComponentName
import android.content.Intent
import android.view.View
import app.animation.ActivityLocation

class BatteryOptimizationClick(
    private val fragment: SettingsFragment,
    private val location: ActivityLocation
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // While the fragment is detached its context is null, so the tap does nothing.
        fragment.context?.let { context ->
            Intent().apply {
                component = ComponentName(location.packageName, location.className)
            }.run(context::startActivity)
        }
    }
}
