/*
 * Treats an enabled GPS provider as granted, and asks for it by sending the user to the system
 * location settings screen under the caller's request code.
 */
package app.device.enable

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings

class LocationEnabler(val context: Context) : ActivityCheck {
    override fun isGranted(): Boolean {
        // Only the GPS provider is checked, so other location providers being on does not count.
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    // The settings screen's result says nothing, so the provider is checked again.
    override fun isHandled(resultCode: Int) = isGranted()

    override suspend fun requestPermission(activity: Activity, requestCode: Int) : Boolean {
        val enableLocationIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        activity.startActivityForResult(enableLocationIntent, requestCode)
        // True means only that the settings screen was opened.
        return true
    }
}
