/*
 * Koin definition that builds an AccessViewModel from one dependency resolved in the given scope,
 * ignoring passed parameters.
 */
package app.di

import app.access.AccessViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object SplashViewModelFactory : Function2<Scope, DefinitionParameters, AccessViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AccessViewModel {
        return AccessViewModel(scope.get())
    }
}
