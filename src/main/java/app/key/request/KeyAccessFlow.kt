/*
 * Requests access for the view model's current key. A missing or unknown key sets the key list to
 * its ready state, and an unusable key stops without any change. Otherwise a location permission
 * prompt is posted. On acceptance the key id is read afresh and checked again before access is
 * requested, because the answer comes later than the first check.
 */
package app.key.request

import androidx.lifecycle.viewModelScope
import app.key.model.PermissionPrompt
import app.key.model.ReadyState
import app.permission.item.LocationPermissionItem
import kotlinx.coroutines.launch
import org.lansaria.Api

class KeyAccessFlow(private val viewModel: KeyViewModel) {
    fun start() {
        val keyId = viewModel.keyId
        if (keyId == null || !Api.keyExists(
                viewModel.appContext,
                keyId
            )
        ) {
            viewModel.keyListState.value = ReadyState.INSTANCE
            return
        }
        if (!viewModel.isKeyUsable()) {
            return
        }

        viewModel.keyAccessState.value = PermissionPrompt(
            request = LocationPermissionItem(
                viewModel.appContext,
                viewModel.viewModelScope
            ),
            onAccepted = {
                viewModel.viewModelScope.launch {
                    val currentKeyId = viewModel.keyId
                    if (currentKeyId == null || !Api.keyExists(
                            viewModel.appContext,
                            currentKeyId
                        )
                    ) {
                        // A key gone by then ends quietly, without the ready-state fallback used
                        // at start.
                        return@launch
                    }
                    if (viewModel.isKeyUsable()) {
                        Api.requestAccess(viewModel.appContext, viewModel.keyId)
                    }
                }
            }
        )
    }
}
