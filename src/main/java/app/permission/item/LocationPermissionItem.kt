/*
 * Describes the location requirement: the permission it needs, whether that requirement is already
 * met, and the checks that can switch on the missing parts. isEnabled needs Bluetooth present and
 * on, the GPS provider on, and fine location granted. items pairs BluetoothEnabler with a
 * LocationEnabler wrapped in a dialog.
 */
package app.permission.item

import androidx.core.content.ContextCompat
import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import app.device.enable.ActivityCheck
import app.device.enable.BluetoothEnabler
import app.device.enable.DialogEnabler
import app.device.enable.LocationEnabler
import kotlinx.coroutines.CoroutineScope
import org.fenvinia.acid.R

open class LocationPermissionItem(private val context: Context, private val scope: CoroutineScope) : ItemSource {

    override val items: Array<ActivityCheck>
        get() {
            // A new DialogEnabler is built on each read, using string resources for its title and
            // buttons.
            val dialogEnabler = DialogEnabler(LocationEnabler(context),
                R.string.title_dialog_location_mode,
                R.string.title_enable,
                R.string.title_cancel,
                scope
            )
            return arrayOf(BluetoothEnabler, dialogEnabler)
        }

    override val isEnabled: Boolean
        get() {

            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

            // A null adapter means the device has no Bluetooth, so the item counts as not enabled.
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled) {
                return false
            }

            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

            // Only the GPS provider is checked, so having just the network provider on does not
            // count.
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                    ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    override val names: Array<out String>
        get() = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
}
