/*
 * Dagger factory that returns the Context held by its ContextModule, throwing a
 * NullPointerException when the module gives null.
 */
package app.client;

import android.content.Context;

/**
 * Supplies the Context that ContextModule holds.
 */
public final class ContextFactory implements dagger.internal.Factory<Context> {

    private final ContextModule module;

    public ContextFactory(ContextModule module) {
        this.module = module;
    }

    public static ContextFactory create(ContextModule module) {
        return new ContextFactory(module);
    }

    @Override
    public Context get() {
        // The module is asked again on each get call; nothing is cached here.
        return dagger.internal.Preconditions.checkNotNull(module.provideContext(),
            "Cannot return null from a non-@Nullable @Provides method");
    }
}
