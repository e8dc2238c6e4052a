/*
 * Koin definition that builds a KeyViewModel from three dependencies resolved in the scope,
 * ignoring passed parameters.
 */
package app.di

import app.key.request.KeyViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object MainViewModelFactory : Function2<Scope, DefinitionParameters, KeyViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): KeyViewModel {
        return KeyViewModel(scope.get(), scope.get(), scope.get())
    }
}
