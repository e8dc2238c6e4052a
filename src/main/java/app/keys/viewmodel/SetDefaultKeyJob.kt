/*
 * Sets or clears the key's default flag in place, then persists the key through Api.updateKey.
 */
package app.keys.viewmodel

import org.lansaria.Api
import org.lansaria.access.key.Key

class SetDefaultKeyJob(

    private val key: Key,

    private val isDefault: Boolean,

    private val viewModel: HomeViewModel
) {

    fun run() {
        key.isDefault = isDefault

        Api.updateKey(viewModel.context, key, true)
    }
}
