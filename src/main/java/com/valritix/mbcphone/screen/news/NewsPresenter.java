/*
 * Drives the news screen. It asks NewsLoader for the full or the obligatory list, receives results
 * through the loader's listener callbacks, sorts and filters them, caches them in newsList and
 * pushes changes to the attached NewsView. Every view update is posted to a main-looper Handler
 * and checks again that a view is attached, so callbacks that arrive while detached are dropped.
 * The loading flag lets a reattached view show the spinner instead of starting a second request.
 * In obligatory mode, once no unread urgent news remain, the session's NeedToReadNews parameter is
 * set to "0" and the main screen opens.
 */
package com.valritix.mbcphone.screen.news;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.account.DateUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.news.MustReadNewsResponse;
import com.valritix.mbcphone.screen.model.docs.news.NewsResponse;
import com.valritix.mbcphone.siab.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import o1.MustReadNewsInterface;
import o1.NewsDeletionInterface;
import o1.NewsInterface;
import o1.NewsLoader;

import app.client.AppContext;

import mvp.Presenter;

public class NewsPresenter implements Presenter, NewsInterface, MustReadNewsInterface, NewsDeletionInterface
{
  private static final Comparator<NewsResponse.News> NEWS_ORDER = (n1, n2) -> compareNews(n1, n2);

  private NewsLoader loader;
  private NewsView view;

  private Handler handler;
  /**
   * Supplies the session id, the context for error strings and importantUnreadCount; it has to be
   * non-null before any load or openNews call.
   */
  AppContext resourceProvider;
  private boolean obligatoryOnly;
  /**
   * Set at the start of loadNews or loadObligatoryNews and cleared by the success and error
   * callbacks; attachView reads it to avoid a duplicate request.
   */
  private boolean loading = false;


  /**
   * The cache that attachView redisplays. Each onNewsLoaded replaces it, refresh empties it, and
   * the adapter holds the same instance after showNews.
   */
  private List<NewsResponse.News> newsList;

  // Unread news go first when only one of the two is read, then newest first
  private static int compareNews(NewsResponse.News n1, NewsResponse.News n2) {
    // This test holds exactly when one of the two items is read. The inner checks then return 1
    // when n1 is the read one, which places it after n2.
    if ((n1.isRead() || n2.isRead()) && !(n1.isRead() && n2.isRead())) {
      if (n1.isRead() && !n2.isRead()) return 1;
      if (!n1.isRead() && n2.isRead()) return -1;
    }
    // When both are read or both unread, the swapped arguments give newest first. For example,
    // created values 100 and 200 give Long.compare(200, 100) = 1, so the 200 item sorts ahead.
    return (Long.compare(n2.created, n1.created));
  }

  /**
   * Registers itself as all three of the loader's listeners, so the news, must-read and deletion
   * callbacks all land on this presenter.
   */
  public NewsPresenter() {
    this.loader = new NewsLoader();
    loader.newsListener = this;
    loader.mustReadListener = this;
    loader.deletionListener = this;
    newsList = new ArrayList<>();
  }

  /**
   * Every postX/notifyX pair follows this pattern: postX drops the update when no handler exists,
   * and notifyX, run later on the main thread, drops it when the view has gone.
   */
  private void postOpenMainScreen() {
    if (handler != null) {
      handler.post(this::notifyOpenMainScreen);
    }
  }

  private void notifyOpenMainScreen() {
    if (view != null) {
      view.openMainScreen();
    }
  }

  private void postOpenNews(String created, String title, String text, boolean isnew, String url, Serializable priority) {
    if (handler != null) {
      handler.post(() -> notifyOpenNews(created, title, text, isnew, url, priority));
    }
  }

  private void notifyOpenNews(String created, String title, String text, boolean isnew, String url, Serializable priority) {
    if (view != null) {
      view.openNewsDetail(created, title, text, isnew, url, priority);
    }
  }

  private void notifyEmpty() {
    if (view != null) {
      view.showEmpty();
    }
  }

  private void postError(String errStr, String code) {
    if (handler != null) {
      handler.post(() -> notifyError(errStr, code));
    }
  }

  private void notifyError(String errStr, String code) {
    if (view != null) {
      view.showError(errStr, code);
    }
  }

  private void postNewsLoaded(List<NewsResponse.News> items) {
    if (handler != null) {
      handler.post(() -> notifyNewsLoaded(items));
    }
  }

  /**
   * Shows the list first, then toggles the empty label by size; an empty list shows the label.
   */
  private void notifyNewsLoaded(List<NewsResponse.News> items) {
    if (view != null) {
      view.showNews(items);
      if (items.size() == 0) {
        view.showEmpty();
      } else {
        view.hideEmpty();
      }
    }
  }

  private void postRefreshing() {
    if (handler != null) {
      handler.post(this::notifyRefreshing);
    }
  }

  private void postEmpty() {
    if (handler != null) {
      handler.post(this::notifyEmpty);
    }
  }

  private void notifyRefreshing() {
    if (view != null) {
      view.showRefreshing();
    }
  }

  private void postStopRefreshing() {
    if (handler != null) {
      handler.post(this::notifyRefreshStopped);
    }
  }

  private void notifyRefreshStopped() {
    if (view != null) {
      view.hideRefreshing();
    }
  }


  /**
   * Marks the load as running and shows the spinner before the request is sent; the loader answers
   * through the listener callbacks below.
   */
  public void loadNews() {
    loading = true;
    postRefreshing();
    loader.loadNews(resourceProvider.getSessionId());
  }

  /**
   * Empties the cache synchronously, which is the same list the adapter holds, then posts
   * view.clearNews so the adapter redraws.
   */
  private void clearNews() {
    newsList.clear();
    if (handler != null) {
      handler.post(this::notifyNewsCleared);
    }

  }

  private void notifyNewsCleared() {
    if (view != null) {
      view.clearNews();
    }

  }

  @Override
  public void onStart() {

  }

  @Override
  public void attach(Object view) {
    attachView((NewsView)view);
  }

  /**
   * Dropping the handler stops new posts; runnables already queued still run but find view null.
   * newsList and loading are kept, so a later attachView can redisplay or wait.
   */
  @Override
  public void detach()
  {
    view = null;
    handler = null;
  }

  public void loadObligatoryNews() {
    loading = true;
    postRefreshing();
    loader.loadObligatoryNews(resourceProvider.getSessionId());
  }

  @Override
  public void onNewsLoaded(List<NewsResponse.News> response) {
    // Sorts the loader's list in place: unread first, then newest first.
    Collections.sort(response, NEWS_ORDER);
    if (obligatoryOnly) {
      Iterator<NewsResponse.News> it = response.iterator();
      while(it.hasNext()) {
        NewsResponse.News item = it.next();
        // Keeps only unread URGENT items; for example, a read URGENT item or an unread NORMAL item
        // is removed. Iterator.remove avoids a ConcurrentModificationException during the loop.
        if (item.isRead() || item.getPriority() != NewsResponse.News.Priority.URGENT) {
            it.remove();
        }
      }
    }
    // The cache and the view are updated before the empty check, so the empty label is posted
    // ahead of the navigation.
    newsList = response;
    postNewsLoaded(response);
    postStopRefreshing();
    loading = false;

    // Only in obligatory mode does an empty filtered list mark the session and leave for the main
    // screen; in the full list, emptiness just shows the label.
    if (response.size() == 0 && obligatoryOnly) {
      // Нет больше обязательных для чтения
      String hasMustRead = "0";
      MBSClient.getInstance().getForegroundState()
              .getSession()
              .getParameters()
              .put("NeedToReadNews", hasMustRead);
      postOpenMainScreen();
    }
  }

  @Override
  public void onNewsLoadError(DocumentError error) {
    // Stops the spinner and shows the empty label, but leaves any displayed list and the cache as
    // they are.
    postStopRefreshing();
    postEmpty();
    loading = false;
    DocumentError.Message messageObj = error.message;
    String errStr = null;
    String code = "0";
    // Server text wins when it is non-empty, or else the news_load_error string is used; code
    // stays "0" unless the server gives a non-empty one.
    if (messageObj != null && !TextUtils.isEmpty(messageObj.text)) {
      errStr = error.message.text;
    } else {
      errStr = resourceProvider.context.getString(R.string.news_load_error);
    }
    if (messageObj != null && !TextUtils.isEmpty(messageObj.code)) {
      code = error.message.code;
    }
    postError(errStr, code);
  }


  /**
   * The handler is created before any post, since every postX needs it. A running load only
   * redisplays the spinner, and a cached non-empty list is redisplayed without a request.
   * Otherwise a load matching the mode starts, which includes the case where the last result was
   * empty.
   */
  public void attachView(NewsView view) {
    this.view = view;
    handler = new Handler(Looper.getMainLooper());
    if (loading) {
      postRefreshing();
      return;
    }
    if (newsList.size() > 0) {
      postNewsLoaded(newsList);
    } else {
      if (obligatoryOnly) {
        loadObligatoryNews();
      } else {
        loadNews();
      }
    }
  }

  public void setObligatoryOnly(boolean obligatoryOnly) {
    this.obligatoryOnly = obligatoryOnly;
  }

  public void openNews(NewsResponse.News item) {
    // A null item, from an out-of-range lookup or a null adapter list, is ignored.
    if (item == null) {
      return;
    }
    boolean isNew = !item.isRead();
    if (isNew) {
      // For an unread item a mark-read request is sent. importantUnreadCount drops by one for any
      // priority other than NORMAL and never goes below zero.
      loader.markRead(resourceProvider.getSessionId(), item.id);
      if (item.getPriority() != NewsResponse.News.Priority.NORMAL &&
              resourceProvider.importantUnreadCount > 0) {
        resourceProvider.importantUnreadCount -= 1;
      }
    }
    // The item is marked read locally at once, whatever the server later answers; isNew was
    // captured before this step, so the detail screen still receives the earlier state.
    item.read = "1";
    postOpenNews(DateUtils.formatDateOrPlaceholder(item.created), item.title, item.content, isNew, item.url, item.getPriority());
  }

  /**
   * Clears first so the list empties at once, then always calls loadNews, even in obligatory mode;
   * onNewsLoaded then filters the full list when obligatoryOnly is set.
   */
  public void refresh() {
    clearNews();
    loadNews();
  }

  @Override
  public void onMarkReadError(DocumentError error) {
    DocumentError.Message messageObj = error.message;
    // Unlike the load errors there is no fallback text, so errStr and code can be null; the local
    // read flag set in openNews stays "1".
    String errStr = messageObj != null ? messageObj.text : null;
    String code = messageObj != null ? messageObj.code : null;
    postError(errStr, code);
  }

  @Override
  public void onNewsMarkedRead(boolean success, String id) {
    // Sets the read flag on the first cached item with this id and stops. Only when no cached item
    // matches is the obligatory list requested again, and that request does not set loading.
    for (NewsResponse.News item : newsList) {
      if (item.id.equals(id)) {
        item.read = "1";
        return;
      }
    }
    loader.loadObligatoryNews(resourceProvider.getSessionId());
  }

  @Override
  public void onObligatoryNewsError(DocumentError error) {
    // Reports the error and ends the load; a pull to refresh asks again.
    loading = false;
    // Uses the same fallback rules as onNewsLoadError but with the obligatory_documents_load_error
    // string, and it does not show the empty label.
    String errStr = null;
    String code = "0";
    DocumentError.Message messageObj = error.message;
    if (messageObj != null && !TextUtils.isEmpty(messageObj.text)) {
      errStr = error.message.text;
    } else {
      errStr = resourceProvider.context.getString(R.string.obligatory_documents_load_error);
    }
    if (messageObj != null && !TextUtils.isEmpty(messageObj.code)) {
      code = error.message.code;
    }
    postError(errStr, code);
    postStopRefreshing();
  }

  @Override
  public void onMustReadChecked(List<MustReadNewsResponse.NewsInfo> info) {
    loading = false;
    boolean hasMustRead = false;

    // The first entry with type "News" and o equal to "1" ends the scan. An empty info list falls
    // through to loadObligatoryNews.
    for (MustReadNewsResponse.NewsInfo newsInfo : info) {
      if ("News".equals(newsInfo.docType) && "1".equals(newsInfo.mustReadNews)) {
        hasMustRead = true;
        break;
      }
    }
    // When news must be read, NeedToReadNews becomes "1" and the main screen opens. Otherwise the
    // obligatory list is loaded, which sets loading back to true.
    if (hasMustRead) {
      MBSClient.getInstance().getForegroundState()
              .getSession()
              .getParameters()
              .put("NeedToReadNews", "1");
      postOpenMainScreen();
    } else {
      loadObligatoryNews();
    }
  }
}
