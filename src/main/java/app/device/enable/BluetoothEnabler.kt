/*
 * Checks that the default Bluetooth adapter is on; if it is not, launches the system enable
 * prompt, whose result code later goes to isHandled.
 */
package app.device.enable

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent

object BluetoothEnabler : ActivityCheck {
    override fun isGranted(): Boolean {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // A device with no Bluetooth adapter at all counts as not granted.
        return if (adapter == null) false else adapter.isEnabled
    }

    // The enable prompt answers RESULT_OK once Bluetooth is on.
    override fun isHandled(resultCode: Int) = resultCode == Activity.RESULT_OK

    override suspend fun requestPermission(activity: Activity, requestCode: Int): Boolean {
        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        activity.startActivityForResult(enableBtIntent, requestCode)
        // True only means the prompt was launched.
        return true
    }
}
