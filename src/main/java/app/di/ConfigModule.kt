/*
 * Registers three named String singletons, each computed once by ConfigKey on first lookup and
 * then shared.
 */
package app.di

import org.koin.core.qualifier.named
import org.koin.dsl.module

val configModule = module {
    single<String>(named("applicationName")) {
        ConfigKey.applicationName()
    }

    single<String>(named("baseTimeKeyServerUrl")) {
        ConfigKey.baseTimeKeyServerUrl()
    }

    single<String>(named("basePermanentKeyServerUrl")) {
        ConfigKey.basePermanentKeyServerUrl()
    }
}
