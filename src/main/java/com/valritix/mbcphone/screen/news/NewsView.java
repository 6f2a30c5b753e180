/*
 * Callbacks that NewsPresenter uses to drive the news screen, each called from its main-looper
 * handler. showNews passes the presenter's cached list itself, and an implementation may keep it.
 * showError's code is "0" by default on load errors but may be null after a failed mark-read.
 */
package com.valritix.mbcphone.screen.news;

import com.valritix.mbcphone.screen.model.docs.news.NewsResponse;

import java.io.Serializable;
import java.util.List;

public interface NewsView
{
  void showRefreshing();

  void showError(String errStr, String code);
  void openNewsDetail(String created, String title, String text, boolean unread, String url, Serializable priority);
  void clearNews();
  void openMainScreen();
  void showNews(List<NewsResponse.News> newsList);
  void showEmpty();
  void hideEmpty();
  void hideRefreshing();
}
