/*
 * Sets the key's name in place, then persists the changed key through Api.updateKey.
 */
package app.keys.viewmodel

import org.lansaria.Api
import org.lansaria.access.key.Key

class RenameKeyJob(

    private val key: Key,

    private val newName: String,

    private val viewModel: HomeViewModel
) {

    fun run() {
        key.name = newName

        Api.updateKey(viewModel.context, key, false)
    }
}
