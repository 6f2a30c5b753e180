/*
 * Hosts the news list screen as the view side of NewsPresenter. onCreate reads the ObligatoryOnly
 * argument, and injectPresenter stores the presenter and passes that flag on to it. onCreateView
 * inflates and binds the layout, then sets up the toolbar, the list with its tap listener, and the
 * result launcher. A tap goes to presenter.openNews, which calls back openNewsDetail to start
 * NewsDetailActivity; returning from that activity and pull-to-refresh both end in
 * presenter.refresh. The NewsView callbacks only forward to the adapter, the empty label, the
 * refresh spinner or an alert dialog.
 */
package com.valritix.mbcphone.screen.news;

import app.util.DialogUtils;
import app.util.ThemeUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.screen.model.docs.news.NewsResponse;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.DividerDecoration;

import java.io.Serializable;
import java.util.List;

import app.client.AppContext;

import mvp.PresenterFactory;
import mvp.PresenterFragment;

import app.ui2.RecyclerTapListener;

import callbacks.ActivityStateHolder;

public class NewsFragment extends PresenterFragment<NewsPresenter, NewsView> implements NewsView, SwipeRefreshLayout.OnRefreshListener {

  @BindView(R.id.swipeContainer) SwipeRefreshLayout swipeRefreshLayout;
  @BindView(R.id.news_list) RecyclerView recyclerView;
  @BindView(R.id.newsempty) TextView newsempty;

  private NewsPresenter presenter;

  private LinearLayoutManager layoutManager;
  private NewsAdapter adapter;
  AppContext resourceProvider;

  /**
   * When true, the presenter keeps only unread URGENT news and sends the user to the main screen
   * once none remain.
   */
  private boolean obligatoryOnly;

  private ActivityResultLauncher<Intent> activityLauncher;

  /**
   * Callback for RecyclerTapListener; position is the tapped row's adapter position.
   */
  private void onItemClick(View view, int position) {
    openNewsAt(position);
  }

  /**
   * The result itself is ignored; any return from the detail screen reloads the list, so read
   * state and order reflect the visit.
   */
  private void onActivityResult(ActivityResult result) {
    onRefresh();
  }

  /**
   * openNews has already set the item's read flag synchronously. In obligatory mode the full
   * rebind therefore redraws that title in normal weight at once; in the other mode the reload
   * after returning does it.
   */
  private void openNewsAt(int position) {
    presenter.openNews(adapter.getNewsAt(position));
    if (obligatoryOnly) {
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // When the host activity reports lost state, the arguments are not read and obligatoryOnly
    // stays false.
    if (getActivity() instanceof ActivityStateHolder
            && ((ActivityStateHolder)getActivity()).isStateLost()) {
      return;
    }
    if (getArguments() != null) {
      // Defaults to false when the argument is absent.
      obligatoryOnly = getArguments().getBoolean("ObligatoryOnly", false);
    }
  }

  @Override protected void injectPresenter(NewsPresenter presenter) {
    this.presenter = presenter;
    // The presenter's attachView picks loadObligatoryNews or loadNews from this flag, so the flag
    // has to reach the presenter before a view is attached.
    presenter.setObligatoryOnly(obligatoryOnly);
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    MBSClient.getAppComponent().injectNewsScreen(this);
    View rootView = inflater.inflate(R.layout.fragment_news, container, false);
    // After binding, the layout's toolbar becomes the host's action bar. The casts require the
    // host to be an AppCompatActivity. The built-in title is hidden and the text is placed in the
    // layout's own title view instead.
    ButterKnife.bind(this, rootView);

    ((AppCompatActivity)getActivity()).setSupportActionBar(rootView.findViewById(R.id.toolbar));
    ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
    ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    ThemeUtils.tintActionBarBackIcon((AppCompatActivity)getActivity());
    ((TextView)rootView.findViewById(R.id.title)).setText(R.string.menu_item_news_from_bank_title);

    swipeRefreshLayout.setOnRefreshListener(this);
    // Each time the view is rebuilt, a new adapter starts empty; items reach it only through
    // showNews or clearNews.
    adapter = new NewsAdapter();
    layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);

    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setPadding(0, getActivity().getResources().getDimensionPixelSize(R.dimen.card_top_bottom_padding), 0, 0);
    int dividerColor = ThemeUtils.resolveThemeColor(recyclerView.getContext(), R.string.key_dividerColor, R.color.separator);

    DividerDecoration decoration = new DividerDecoration.Builder(recyclerView.getContext()).setDividerSize(R.dimen.large_plus_horizontal_margin)
            .setDivider(R.drawable.divider, dividerColor)
            .setExcludedTypes(NewsAdapter.ViewHolder.class)
            .setLeftInset(R.dimen.page_side_margin)
            .setRightInset(R.dimen.page_side_margin).setShowLastDivider(true).build();
    recyclerView.addItemDecoration(decoration);
    recyclerView.setAdapter(adapter);
    // Taps that RecyclerTapListener detects call onItemClick with the row position.
    recyclerView.addOnItemTouchListener(new RecyclerTapListener(getContext(), this::onItemClick));

    // openNewsDetail launches through this launcher, so finishing the detail screen calls
    // onActivityResult.
    activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onActivityResult);

    return rootView;
  }

  @Override
  public void showRefreshing() {
    // The spinner changes only when its state differs, so repeated posts from the presenter leave
    // it steady.
    if (!swipeRefreshLayout.isRefreshing()) {
      swipeRefreshLayout.setRefreshing(true);
    }
  }

  @Override
  public void showError(String err_str, String code) {
    // code is not used; only the message text is shown.
    DialogUtils.showAlertText(getContext(), err_str);
  }

  @Override
  public void openNewsDetail(String created, String title, String text, boolean unread, String url, Serializable priority) {
    Intent intent = new Intent();
    intent.setClass(getContext(), NewsDetailActivity.class);
    Bundle bundle = new Bundle();
    bundle.putString("created", created);
    bundle.putString("title", title);
    bundle.putString("text", text);
    bundle.putString("url", url);
    bundle.putSerializable("priority", priority);
    intent.putExtras(bundle);
    activityLauncher.launch(intent);
  }

  @Override public void clearNews() {
    adapter.clear();
  }

  @Override
  public void onRefresh() {
    presenter.refresh();
  }

  @Override
  public void openMainScreen() {
    // getContext() is null once the fragment is detached, and then no navigation happens.
    Context context = getContext();
    if (context != null) {
      Intent intent = new Intent();
      intent.setClass(context, MainScreenActivity.class);
      // NEW_TASK together with CLEAR_TASK discards the current task, including this screen, and
      // NAV_ITEM_ID opens the main screen on its home bottom-menu item.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      intent.putExtra("NAV_ITEM_ID", R.id.bottom_menu_item_home);
      context.startActivity(intent);
    }
  }

  @Override
  public void showNews(List<NewsResponse.News> items) {
    // Passes the presenter's cached list itself to the adapter.
    adapter.setNews(items);
  }

  @Override
  public void showEmpty() {
    newsempty.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideEmpty() {
    newsempty.setVisibility(View.GONE);
  }

  @Override
  public void hideRefreshing() {
    if(swipeRefreshLayout.isRefreshing()) {
      swipeRefreshLayout.setRefreshing(false);
    }
  }

  @Override
  protected PresenterFactory<NewsPresenter> createPresenterProvider()
  {
    // The provider obtains the presenter from the news component each time it is asked.
    return new NewsPresenterProvider();
  }
}
