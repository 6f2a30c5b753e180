/*
 * Each providePresenter call builds a news component with a new NewsModule, injects into this
 * provider, and returns whatever that injection placed in the presenter field.
 */
package com.valritix.mbcphone.screen.news;

import com.valritix.mbcphone.application.MBSClient;

import mvp.PresenterFactory;

public class NewsPresenterProvider implements PresenterFactory<NewsPresenter>
{
  NewsPresenter presenter;

  @Override
  public NewsPresenter providePresenter()
  {
    MBSClient.getAppComponent()
            .newsComponent(new NewsModule()).inject(this);
    return presenter;
  }
}
