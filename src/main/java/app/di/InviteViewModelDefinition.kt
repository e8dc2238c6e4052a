/*
 * A function object that Koin calls to build InviteViewModel, taking the Context from the
 * resolving scope; the companion holds one reusable instance.
 */
package app.di

import app.dynamiclink.InviteViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import android.content.Context

class InviteViewModelDefinition: (Scope, DefinitionParameters) -> InviteViewModel {

    companion object {
        val instance = InviteViewModelDefinition()
    }

    override fun invoke(scope: Scope, parameters: DefinitionParameters) = InviteViewModel(
            context = scope.get<Context>(Context::class)
    )
}
