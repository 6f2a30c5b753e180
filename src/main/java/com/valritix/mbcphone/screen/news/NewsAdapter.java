/*
 * Backs the news RecyclerView with a list of NewsResponse.News. setNews swaps in the list the
 * presenter delivers and clear empties it, and each is followed by a full data-set-changed notice.
 * Each bound row shows the title and the created date, shows the urgent icon only for URGENT
 * priority, and draws the title bold until the item is read. getNewsAt lets the fragment map a
 * tapped position back to its item.
 */
package com.valritix.mbcphone.screen.news;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.screen.model.docs.news.NewsResponse;
import com.valritix.mbcphone.siab.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder>
{
  /**
   * Formats as two-digit day and month plus a four-digit year, separated by dots.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
  /**
   * setNews stores the caller's list itself rather than a copy, so it is the same list the
   * presenter caches, and clear() empties that shared list.
   */
  private List<NewsResponse.News> newsItems = new ArrayList<>();

  public void clear() {
    newsItems.clear();
    notifyDataSetChanged();
  }

  /**
   * position must be within the list, or get throws; the null check only covers a null list.
   */
  public NewsResponse.News getNewsAt(int position) {
    return newsItems == null ? null : newsItems.get(position);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    NewsResponse.News item = newsItems.get(position);
    holder.mustReadIcon.setVisibility(item.getPriority() == NewsResponse.News.Priority.URGENT ? View.VISIBLE : View.GONE);
    holder.newsTitle.setText(item.title);
    // created is handed to format as a number, which SimpleDateFormat reads as epoch milliseconds.
    holder.newsDate.setText(dateFormat.format(item.created));
    boolean isRead = item.isRead();
    holder.newsTitle.setTypeface(isRead ? Typeface.defaultFromStyle(Typeface.NORMAL) : Typeface.defaultFromStyle(Typeface.BOLD));
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // attachToRoot is false because RecyclerView attaches the row itself; parent is still passed
    // so the row root's layout params apply.
    return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_news, parent, false));
  }

  public void setNews(List<NewsResponse.News> items) {
    newsItems = items;
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return newsItems.size();
  }

  /**
   * The three views are looked up by ButterKnife.bind in the constructor, one per row.
   */
  public static class ViewHolder extends RecyclerView.ViewHolder
  {
    @BindView(R.id.news_title) public TextView newsTitle;
    @BindView(R.id.news_date) public TextView newsDate;
    @BindView(R.id.must_read_icon) public ImageView mustReadIcon;

    public ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }
}
