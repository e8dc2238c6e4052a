/*
 * Gathers five Koin modules into one static list built at class load. Two different packages each
 * have an AppModuleKt, so the second one must use its fully qualified name.
 */
package app.di;

import java.util.List;

import org.koin.core.module.Module;

import kotlin.collections.CollectionsKt;

public final class ProviderRegistry {

    public static final List<Module> providers;

    static {
        providers = CollectionsKt.listOf(new Module[]{AppModuleKt.getModule()
                , ApiModuleKt.getApiModule()
                , EnableModuleKt.getEnableModule()
                , ConfigModuleKt.getConfigModule()
                , app.di.module.AppModuleKt.getAppModule()
        });
    }
}
