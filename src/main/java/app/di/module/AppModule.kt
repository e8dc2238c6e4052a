/*
 * Declares a Koin module that binds the app's interfaces to their implementations, with
 * constructor arguments resolved by type from the container. Most bindings are factories, so each
 * lookup builds a fresh instance. Named values resolve only if a definition with that exact name
 * exists in the container.
 */
package app.di.module

import app.di.data.defaults.DefaultProvider
import app.di.data.defaults.DefaultProviderImpl
import app.di.data.keystore.KeyStore
import app.di.data.keystore.KeyStoreImpl
import app.di.data.keystore.context.ContextRepository
import app.di.data.preference.Preference
import app.di.data.settings.AppSettingsImpl
import app.di.data.timekey.TimeKeyService
import app.di.domain.context.ContextData
import app.di.domain.context.ContextDataSource
import app.di.domain.sync.SyncWorker
import app.di.domain.sync.SyncWorkerImpl
import app.di.domain.sync.store.SyncStore
import app.di.domain.sync.store.SyncStoreImpl
import app.timekey.sync.TimeKeySync
import app.timekey.store.TimeKeyRemover
import kotlinx.coroutines.CoroutineScope
import lib.app.timekey.manager.AppSettings
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.lansaria.access.key.TimeKey
import org.lansaria.requester.web_service.simple_key.SimpleKeyWebService
import org.lansaria.time_key.web_service.TimeKeyWebService

val appModule = module {
    factory<AppSettings> {
        // Only the second argument is looked up by name; the other three are matched by type.
        AppSettingsImpl(
            get(),
            get(named("applicationName")),
            get(),
            get()
        )
    }

    factory<TimeKeyRemover> {
        TimeKeyRemover(get(), get())
    }

    factory<KeyStore> { KeyStoreImpl(get(), get()) }
    factory<DefaultProvider> { DefaultProviderImpl() }
    factory { Preference(get()) }

    // Single, so the first request builds the service from the named URL and later requests share
    // it.
    single<TimeKeyWebService> { TimeKeyWebService.create(get(named("baseTimeKeyServerUrl"))) }
    single<SimpleKeyWebService> { SimpleKeyWebService.create(get(named("basePermanentKeyServerUrl"))) }

    // Callers must supply the CoroutineScope through parametersOf when resolving, or the lookup
    // fails.
    factory<SyncWorker> { (scope: CoroutineScope) ->
        SyncWorkerImpl(
            get(),
            get(),
            get(),
            scope
        )
    }

    factory<SyncStore> { SyncStoreImpl(get()) }

    factory<ContextData> { ContextDataSource(get()) }
    factory { ContextRepository(get()) }
    // Callers must pass the TimeKey as a lookup parameter, so each key gets its own service.
    factory { (timeKey: TimeKey) -> TimeKeyService(get(), timeKey) }
    factory<TimeKeySync> { TimeKeySync(get()) }
}
