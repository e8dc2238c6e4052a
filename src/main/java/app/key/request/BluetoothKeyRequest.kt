/*
 * Starts a Bluetooth key request and routes the async result to the view model's callback.
 */
package app.key.request

import app.key.model.RegistrationStatus
import org.lansaria.Api

class BluetoothKeyRequest(private val viewModel: KeyViewModel, private val useBluetooth: Boolean) {
    fun start() {
        viewModel.requestKeyState.value = RegistrationStatus.STARTED
        // Both flags are set before the async call is made.
        viewModel.requestPending = true
        Api.requestKeyViaBluetoothAsync(
            viewModel.appContext,
            useBluetooth,
            viewModel.onBluetoothKeyRequestResult
        )
    }
}
