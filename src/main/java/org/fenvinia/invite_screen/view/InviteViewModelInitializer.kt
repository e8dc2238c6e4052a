package org.fenvinia.invite_screen.view

import a.b.c.k.a_2
import app.modules.common.transition.resolveViewModel
import app.dynamiclink.InviteViewModel
import i.n.e0

/**
 * Supplies the lazy viewModel property; invoke runs once, on first access.
 */
class InviteViewModelInitializer(
    private val owner: e0,
    qualifier: a_2?,
    parameters: Function0<*>?
) : () -> InviteViewModel {


    /**
     * Resolves InviteViewModel against owner with null qualifier and null parameters.
     */
    override fun invoke() =

        resolveViewModel(
            owner,
            null,
            InviteViewModel::class,
            null
        )
}
