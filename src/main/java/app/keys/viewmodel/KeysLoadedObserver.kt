package app.keys.viewmodel

import androidx.lifecycle.Observer
import app.keys.state.KeysState
import org.lansaria.access.key.Key
import org.lansaria.access.key.KeyAction
import org.lansaria.access.key_sort.SortAccordingToOtherList
import org.lansaria.access.key_sort.SortByValidation

class KeysLoadedObserver(private val viewModel: HomeViewModel) : Observer<List<Key>> {

    override fun onChanged(keys: List<Key>) {
        // allKeys keeps the unfiltered list; keyList may be filtered below.
        viewModel.allKeys = keys

        // Keep the order of the keys already shown, otherwise sort by validation
        val shownKeys = viewModel.keyList.value
        var finalKeys =
            shownKeys?.let(::SortAccordingToOtherList)?.run { sortKeys(keys) }
        // Falls back to validation order when nothing is displayed yet.
        if (finalKeys == null) finalKeys = SortByValidation().sortKeys(keys)

        if (viewModel.walletMode.value is KeysState) {
            val newKeysState = viewModel.buildKeysState(keys)
            // Posts a new state only when the status differs, avoiding redundant observer updates.
            if ((viewModel.walletMode.value as? KeysState).let { it != null && newKeysState.disabled == it.disabled }) {
            } else {
                viewModel.walletMode.value = newKeysState
            }

            // Only usable keys are shown in this state
            finalKeys = finalKeys.filter {
                val keyAction = it.validate()
                keyAction == KeyAction.USE || keyAction == KeyAction.SHOW_PHONE_TIME_INVALID
            }
        }

        // A fresh ArrayList makes observers receive a new instance each time.
        viewModel.keyList.value = ArrayList(finalKeys)
    }
}
