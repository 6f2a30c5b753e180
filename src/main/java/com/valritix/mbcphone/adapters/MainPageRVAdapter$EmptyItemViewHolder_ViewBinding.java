/*
 * Looks up the android.R.id.empty TextView of an empty-state row and stores it in
 * MainPageRVAdapter.EmptyItemViewHolder.empty; unbind() leaves the field set.
 */
package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainPageRVAdapter$EmptyItemViewHolder_ViewBinding implements Unbinder {
  public MainPageRVAdapter$EmptyItemViewHolder_ViewBinding(MainPageRVAdapter.EmptyItemViewHolder target,
      View source) {
    target.empty = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'empty'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
