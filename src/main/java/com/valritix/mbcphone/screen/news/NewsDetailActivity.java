/*
 * Shows one news item that NewsFragment.openNewsDetail passes in as intent extras: the strings
 * created, text, title and url, plus a serializable priority. onCreate copies these into fields,
 * puts the title in a one-line toolbar view that ends in an ellipsis, and shows the urgent icon
 * only for URGENT priority. The text is rendered as plain text or as HTML with tappable links,
 * depending on the session's plain-text mode. The up arrow acts as Back, which returns to the
 * fragment's result launcher, and the fragment then refreshes its list.
 */
package com.valritix.mbcphone.screen.news;

import app.util.ThemeUtils;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.activities.BaseActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.screen.model.docs.news.NewsResponse;
import com.valritix.mbcphone.siab.R;

public class NewsDetailActivity extends BaseActivity {

  @BindView(R.id.news_date) TextView newsDate;
  @BindView(R.id.news_title) TextView newsTitle;
  @BindView(R.id.news_text) TextView newsText;
  @BindView(R.id.news_url) TextView newsUrl;
  @BindView(R.id.must_read_icon) View mustReadIcon;

  /**
   * These hold the raw extras; created is already display text, formatted by the presenter with
   * DateUtils.formatDateOrPlaceholder.
   */
  String created, text, title, url;

  @Override
  public void onBackPressed() {
    super.onBackPressed();

  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // When isStateLost() is true, onCreate returns before the layout is set, so no views are
    // bound.
    if (isStateLost()) return;
    setContentView(R.layout.news_details_activity);
    ButterKnife.bind(this);
    created = getIntent().getStringExtra("created");
    text = getIntent().getStringExtra("text");
    title = getIntent().getStringExtra("title");
    url = getIntent().getStringExtra("url");
    Toolbar myToolbar = findViewById(R.id.toolbar);
    setSupportActionBar(myToolbar);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    ThemeUtils.tintActionBarBackIcon(this);
    TextView toolbarTitle = findViewById(R.id.title);
    toolbarTitle.setSingleLine(true);
    toolbarTitle.setEllipsize(TextUtils.TruncateAt.END);
    toolbarTitle.setText(title);

    // getSerializableExtra returns null when the extra is missing; null is not equal to URGENT, so
    // the icon is hidden.
    NewsResponse.News.Priority priority = (NewsResponse.News.Priority)getIntent().getSerializableExtra("priority");
    mustReadIcon.setVisibility(priority == NewsResponse.News.Priority.URGENT ? View.VISIBLE : View.GONE);

    // Заполняем информацию о новости
    newsDate.setText(created);
    newsTitle.setText(title);
    // In plain-text mode any markup shows verbatim. Otherwise Html.fromHtml parses it, and
    // LinkMovementMethod makes its links respond to taps.
    if (MBSClient.getInstance().getForegroundState().getSession().isPlainTextMode()) {
      newsText.setText(text);
    } else {
      newsText.setMovementMethod(LinkMovementMethod.getInstance());
      newsText.setText(Html.fromHtml(text));
    }
    // The link row is hidden only when the url extra is absent; an empty string still shows the
    // view.
    if (url == null) {
      newsUrl.setVisibility(View.GONE);
    } else {
      newsUrl.setVisibility(View.VISIBLE);
      newsUrl.setText(url);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId()) {
      // The up arrow enabled on the action bar arrives as android.R.id.home and is routed to the
      // same path as Back.
      case android.R.id.home:
        onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
