/*
 * Attaches the empty-statement holder's one message view through a required id lookup, so the
 * holder fails at construction if its layout lacks that view.
 */
package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valritix.mbcphone.siab.R;

public class StatementRVAdapter$ViewHolderEmptyItem_ViewBinding implements Unbinder {
  public StatementRVAdapter$ViewHolderEmptyItem_ViewBinding(
      StatementRVAdapter.ViewHolderEmptyItem target, View source) {
    target.empty = Utils.findRequiredViewAsType(source, R.id.statement_empty, "field 'empty'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
