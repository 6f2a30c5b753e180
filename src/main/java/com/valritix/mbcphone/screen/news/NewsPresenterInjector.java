/*
 * Assigns the given presenter to the provider's package-visible presenter field, and does nothing
 * else.
 */
package com.valritix.mbcphone.screen.news;

public final class NewsPresenterInjector
{
    public static void injectPresenter(NewsPresenterProvider newsPresenterProvider, NewsPresenter newsPresenter) {
        newsPresenterProvider.presenter = newsPresenter;
    }
}
