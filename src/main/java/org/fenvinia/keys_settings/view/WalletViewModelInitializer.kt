/*
 * Serves as WalletActivity's lazy initializer, resolving HomeViewModel for the given
 * ViewModelStoreOwner through resolveViewModel with null qualifier and parameters.
 */
package org.fenvinia.keys_settings.view

import androidx.lifecycle.ViewModelStoreOwner
import app.transition.resolveViewModel
import app.keys.viewmodel.HomeViewModel
import org.koin.core.qualifier.Qualifier

class WalletViewModelInitializer(
    private val owner: ViewModelStoreOwner,
    qualifier: Qualifier?,
    parameters: Function0<*>?
) : () -> HomeViewModel {


    override fun invoke() =

        owner.resolveViewModel(
            null,
            HomeViewModel::class,
            null
        )
}
