package org.fenvinia.keys_settings.view

import a.b.c.k.a_2
import app.modules.common.transition.resolveViewModel
import app.keys.viewmodel.HomeViewModel
import i.n.e0

class WalletViewModelInitializer(
    private val owner: e0,
    qualifier: a_2?,
    parameters: Function0<*>?
) : () -> HomeViewModel {


    /**
     * Resolves HomeViewModel against owner; qualifier and parameters go as null.
     */
    override fun invoke() =

        resolveViewModel(
            owner,
            null,
            HomeViewModel::class,
            null
        )
}
