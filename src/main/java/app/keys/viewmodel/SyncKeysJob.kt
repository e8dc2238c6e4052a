/*
 * Syncs keys and reads the stored ones on the caller's dispatcher, then posts the results on Main.
 */
package app.keys.viewmodel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.lansaria.Api

class SyncKeysJob(private val viewModel: HomeViewModel) {

    suspend fun run() {
        val keysUpdated = Api.syncKeys(false)

        val freshKeys = Api.getKeys(viewModel.context)

        // LiveData values are set on Main, so this switch is required.
        withContext(Dispatchers.Main) {
            viewModel.refreshResult.value = keysUpdated

            viewModel.keysObserver.onChanged(freshKeys)
        }
    }
}
