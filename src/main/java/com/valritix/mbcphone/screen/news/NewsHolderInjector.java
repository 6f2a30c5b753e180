package com.valritix.mbcphone.screen.news;

import app.client.AppContext;

/**
 * Injects the dependencies of {@link NewsPresenter}.
 */
public final class NewsHolderInjector {

    /**
     * Writes the field directly, so resourceProvider must stay visible to this class in the same
     * package.
     */
    public static void injectHolder(NewsPresenter presenter, AppContext resourceProvider) {
        presenter.resourceProvider = resourceProvider;
    }
}
