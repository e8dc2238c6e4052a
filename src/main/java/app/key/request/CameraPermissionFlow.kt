/*
 * Asks for camera permission by posting a prompt to the view model. On acceptance it launches in
 * the view model's scope and posts NO_INTERNET or STARTED as the network state, depending on
 * connectivity.
 */
package app.key.request

import android.Manifest
import androidx.lifecycle.viewModelScope
import app.key.model.NetworkState
import app.key.model.PermissionPrompt
import app.permission.item.PermissionGroupItem
import kotlinx.coroutines.launch

class CameraPermissionFlow(private val viewModel: KeyViewModel) {
    fun start() {
        // No deny callback is passed, so denial falls back to the shared no-op.
        viewModel.keyAccessState.value = PermissionPrompt(
            request = PermissionGroupItem(
                viewModel.appContext,
                arrayOf(Manifest.permission.CAMERA)
            ),
            onAccepted = {
                viewModel.viewModelScope.launch {
                    if (!viewModel.connectivity.isConnected()) {
                        viewModel.notifyState.value = NetworkState.NO_INTERNET
                    } else {
                        viewModel.notifyState.value = NetworkState.STARTED
                    }
                }
            }
        )
    }
}
