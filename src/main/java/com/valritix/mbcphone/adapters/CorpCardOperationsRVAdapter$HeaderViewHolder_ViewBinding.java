/*
 * Connects a date header row's date, credit and debit views to HeaderViewHolder. Each id is looked
 * up in the row view and cast before it is stored. It runs from ButterKnife.bind in the holder's
 * constructor, and a missing or mistyped view throws.
 */
package com.valritix.mbcphone.adapters;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.TextViewMasked;

public class CorpCardOperationsRVAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  public CorpCardOperationsRVAdapter$HeaderViewHolder_ViewBinding(CorpCardOperationsRVAdapter.HeaderViewHolder target,
      View source) {
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.credit = Utils.findRequiredViewAsType(source, R.id.credit, "field 'credit'", TextViewMasked.class);
    target.debit = Utils.findRequiredViewAsType(source, R.id.debit, "field 'debit'", TextViewMasked.class);
  }

    @Override
    public void unbind() {
    }
}
