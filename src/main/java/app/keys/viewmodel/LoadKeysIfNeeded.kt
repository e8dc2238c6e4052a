/*
 * Signals finish when the wallet is already in KeysState or no keys are stored. Otherwise it loads
 * the keys in a coroutine, sorted by validation, and publishes them.
 */
package app.keys.viewmodel

import app.keys.state.KeyListStateConstants
import app.keys.state.KeysState
import app.transition.launchViewModelScope
import org.lansaria.Api
import org.lansaria.access.key_sort.SortByValidation

class LoadKeysIfNeeded(private val viewModel: HomeViewModel) {

    fun run() {
        if (viewModel.walletMode.value is KeysState || Api.getKeys(viewModel.context).isEmpty()) {
            viewModel.finishEvent.value = true
        } else {
            viewModel.launchViewModelScope {
                // The full sorted list goes into allKeys before any filtering.
                var finalKeys = Api.getKeys(
                    viewModel.context,
                    SortByValidation()
                )
                viewModel.allKeys = finalKeys

                // Checked again because walletMode can change before the coroutine body runs.
                if (viewModel.walletMode.value is KeysState) {

                    viewModel.walletMode.value = KeyListStateConstants.DEFAULT_STATE
                } else {

                    viewModel.walletMode.value = viewModel.buildKeysState(finalKeys)

                    finalKeys = viewModel.filterKeys(finalKeys)
                }

                // A new ArrayList gives keyList its own copy of the final list.
                viewModel.keyList.value = ArrayList(finalKeys)
            }
        }
    }
}
