/*
 * Registers five view models in one Koin module, each unqualified and built by its own definition,
 * so Koin resolves each type by class alone; the invite view model alone uses a shared
 * function-object instance rather than a factory.
 */
package app.di

import app.access.AccessViewModel
import app.dynamiclink.InviteViewModel
import app.key.request.KeyViewModel
import app.keys.viewmodel.HomeViewModel
import app.qr.viewmodel.ScannerViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val module = module {
    viewModel<KeyViewModel>(
            qualifier = null,
            definition = MainViewModelFactory,
    )
    viewModel<AccessViewModel>(
            qualifier = null,
            definition = SplashViewModelFactory,
    )
    viewModel<ScannerViewModel>(
            qualifier = null,
            definition = CacheViewModelFactory,
    )
    viewModel<HomeViewModel>(
            qualifier = null,
            definition = HomeViewModelFactory,
    )
    viewModel<InviteViewModel>(
            qualifier = null,
            definition = InviteViewModelDefinition.instance
    )
}
