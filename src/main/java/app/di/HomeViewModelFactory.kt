/*
 * Koin definition that builds a HomeViewModel from one dependency resolved in the given scope,
 * ignoring passed parameters.
 */
package app.di

import app.keys.viewmodel.HomeViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object HomeViewModelFactory : Function2<Scope, DefinitionParameters, HomeViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): HomeViewModel {
        return HomeViewModel(scope.get())
    }
}
