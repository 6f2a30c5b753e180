/*
 * Fills the three view fields of a NewsAdapter.ViewHolder from its row view by id. Each lookup is
 * optional, so a row layout missing one of these ids leaves that field null instead of failing.
 */
package com.valritix.mbcphone.screen.news;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

public class NewsAdapter$ViewHolder_ViewBinding implements Unbinder
{
  public NewsAdapter$ViewHolder_ViewBinding(NewsAdapter.ViewHolder target, View source) {
    target.newsTitle = Utils.findOptionalViewAsType(source, R.id.news_title, "field 'newsTitle'", TextView.class);
    target.newsDate = Utils.findOptionalViewAsType(source, R.id.news_date, "field 'newsDate'", TextView.class);
    target.mustReadIcon = Utils.findOptionalViewAsType(source, R.id.must_read_icon, "field 'mustReadIcon'", ImageView.class);
  }

    /**
     * Releases nothing, so the holder keeps its view references after unbinding.
     */
    @Override
    public void unbind() {
    }
}
