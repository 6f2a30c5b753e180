package com.valritix.mbcphone.screen.news;

import l9.a_2;

public final class NewsPresenterFactory implements a_2 {
  /**
   * Each call returns a new presenter with an empty list and its loader listeners already wired.
   */
  public static NewsPresenter createPresenter() {
    return new NewsPresenter();
  }
}
