/*
 * Builds a CookieStore on each get() by passing whatever Context the provider yields at that
 * moment to CookieStoreModule.provideCookieStore; the module shown creates a new store per call.
 */
package app.client;

import android.content.Context;

/**
 * Supplies CookieStore through CookieStoreModule and takes the Context at each get().
 */
public final class CookieStoreFactory implements dagger.internal.Factory<CookieStore> {

    private final CookieStoreModule module;

    private final javax.inject.Provider<Context> contextProvider;

    public CookieStoreFactory(CookieStoreModule module, javax.inject.Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static CookieStoreFactory create(CookieStoreModule module, javax.inject.Provider<Context> contextProvider) {
        return new CookieStoreFactory(module, contextProvider);
    }

    @Override
    public CookieStore get() {
        // Dagger's checkNotNull throws a NullPointerException carrying this message if the module
        // returns null, so callers of get() never see null.
        return dagger.internal.Preconditions.checkNotNull(module.provideCookieStore(contextProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
    }
}
