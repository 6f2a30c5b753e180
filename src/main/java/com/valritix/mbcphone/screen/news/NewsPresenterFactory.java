/*
 * Each call to get or createPresenter returns a new NewsPresenter; no instance is shared.
 */
package com.valritix.mbcphone.screen.news;


public final class NewsPresenterFactory implements dagger.internal.Factory<NewsPresenter> {
  public static NewsPresenter createPresenter() {
    return new NewsPresenter();
  }

  @Override
  public NewsPresenter get() {
    return createPresenter();
  }
}
