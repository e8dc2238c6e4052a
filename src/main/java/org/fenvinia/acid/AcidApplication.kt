package org.fenvinia.acid

import android.app.Application
import androidx.work.Configuration
import app.di.ProviderRegistry
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/**
 * Starts Koin with every module. WorkManager's own startup provider is not merged into the
 * manifest here, so the app gives its configuration and WorkManager starts on first use.
 */
class AcidApplication : Application(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@AcidApplication)
            // Koin is started before any screen is created, so activities can get their bindings.
            modules(ProviderRegistry.providers)
        }
    }

    /**
     * The default configuration; WorkManager reads it on first use.
     */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
