/*
 * Serves as InviteActivity's lazy initializer, resolving InviteViewModel for the given
 * ViewModelStoreOwner through resolveViewModel with null qualifier and parameters.
 */
package org.fenvinia.invite_screen.view

import androidx.lifecycle.ViewModelStoreOwner
import app.transition.resolveViewModel
import app.dynamiclink.InviteViewModel
import org.koin.core.qualifier.Qualifier

class InviteViewModelInitializer(
    private val owner: ViewModelStoreOwner,
    qualifier: Qualifier?,
    parameters: Function0<*>?
) : () -> InviteViewModel {


    override fun invoke() =

        owner.resolveViewModel(
            null,
            InviteViewModel::class,
            null
        )
}
