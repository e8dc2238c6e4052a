package app.di;

import java.util.List;

import a.b.c.i.a_2;

import kotlin.collections.CollectionsKt;

/**
 * Fixed list of dependency modules, built once at class load.
 */
public final class ProviderRegistry {

    public static final List<a_2> providers;

    static {
        // Order is kept as listed; later modules follow earlier ones.
        List<a_2> modules = CollectionsKt.listOf(new a_2[]{AppModule.module
                , ApiModule.apiModule
                , EnableModule.enableModule
                , ConfigModule.configModule
        });
        providers = modules;
    }
}
