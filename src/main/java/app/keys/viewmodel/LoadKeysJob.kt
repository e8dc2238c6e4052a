package app.keys.viewmodel

import app.keys.state.KeyListStateConstants
import org.lansaria.Api
import org.lansaria.access.key_sort.SortByValidation

/**
 * Opens the settings view: every stored key, sorted by validation.
 */
class LoadKeysJob(private val viewModel: HomeViewModel) {

    fun run() {
        val keys = Api.getKeys(viewModel.context, SortByValidation())
        viewModel.allKeys = keys

        // Switching to the settings view shows every key, not only the usable ones.
        viewModel.walletMode.value = KeyListStateConstants.DEFAULT_STATE
        // A new list, so observers never share the list stored in allKeys.
        viewModel.keyList.value = ArrayList(keys)
    }
}
