/*
 * Binds NewsFragment's swipe container, list and empty label through required id lookups. It keeps
 * the target so that unbind can null those three fields. unbind clears its own target reference
 * first, so a second call returns at once without touching the fragment again.
 */
package com.valritix.mbcphone.screen.news;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

public class NewsFragment_ViewBinding implements Unbinder
{
  private NewsFragment target;

  public NewsFragment_ViewBinding(NewsFragment target, View source) {
    this.target = target;
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeContainer, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.news_list, "field 'recyclerView'", RecyclerView.class);
    target.newsempty = Utils.findRequiredViewAsType(source, R.id.newsempty, "field 'newsempty'", TextView.class);
  }

    @Override
    public void unbind() {
      NewsFragment target = this.target;
      if (target == null) return;
      this.target = null;
      target.swipeRefreshLayout = null;
      target.recyclerView = null;
      target.newsempty = null;
    }
}
