package com.valritix.mbcphone.screen.news;

import app.client.AppContext;

/**
 * Injects the dependencies of {@link NewsFragment}.
 */
public final class NewsFragmentInjector {

    /**
     * Writes the field directly, so resourceProvider must stay visible to this class in the same
     * package.
     */
    public static void injectHolder(NewsFragment fragment, AppContext resourceProvider) {

        fragment.resourceProvider = resourceProvider;
    }
}
