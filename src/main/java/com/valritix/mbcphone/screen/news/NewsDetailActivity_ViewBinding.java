/*
 * Binds the five view fields of NewsDetailActivity from its content view by id. Every lookup is
 * required, so a layout lacking any of these ids fails at bind time instead of leaving a null
 * field. must_read_icon is kept as a plain View because only its visibility changes, and unbind
 * releases nothing.
 */
package com.valritix.mbcphone.screen.news;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

public class NewsDetailActivity_ViewBinding implements Unbinder
{
  public NewsDetailActivity_ViewBinding(NewsDetailActivity target, View source) {
    target.newsDate = Utils.findRequiredViewAsType(source, R.id.news_date, "field 'newsDate'", TextView.class);
    target.newsTitle = Utils.findRequiredViewAsType(source, R.id.news_title, "field 'newsTitle'", TextView.class);
    target.newsText = Utils.findRequiredViewAsType(source, R.id.news_text, "field 'newsText'", TextView.class);
    target.newsUrl = Utils.findRequiredViewAsType(source, R.id.news_url, "field 'newsUrl'", TextView.class);
    target.mustReadIcon = Utils.findRequiredView(source, R.id.must_read_icon, "field 'mustReadIcon'");
  }

    @Override
    public void unbind() {
    }
}
