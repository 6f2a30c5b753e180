package com.valritix.mbcphone.screen.news;

import app.client.AppContext;

/**
 * Injects the dependencies of {@link NewsPresenterImpl}.
 */
public final class NewsHolderInjector {

    /**
     * Writes the field directly, so resourceProvider must stay visible to this class in the same
     * package.
     */
    public static void injectHolder(NewsPresenterImpl presenter, AppContext resourceProvider) {
        presenter.resourceProvider = resourceProvider;
    }
}
