/*
 * Koin definition that builds a ScannerViewModel from two dependencies resolved in the given
 * scope, ignoring any passed parameters.
 */
package app.di

import app.qr.viewmodel.ScannerViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object CacheViewModelFactory : Function2<Scope, DefinitionParameters, ScannerViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ScannerViewModel {
        return ScannerViewModel(scope.get(), scope.get())
    }
}
