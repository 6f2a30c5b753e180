/*
 * Connects the header row's date label and its credit and debit amount views to HeaderViewHolder
 * when ButterKnife.bind runs in the holder's constructor. unbind is empty, so the references stay
 * set.
 */
package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.TextViewMasked;

import butterknife.internal.Utils;

public class CurTransfersRVAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  public CurTransfersRVAdapter$HeaderViewHolder_ViewBinding(CurTransfersRVAdapter.HeaderViewHolder target,
      View source) {
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    // Both amount views must be TextViewMasked instances, or the required lookup throws when the
    // row is created.
    target.credit = Utils.findRequiredViewAsType(source, R.id.credit, "field 'credit'", TextViewMasked.class);
    target.debit = Utils.findRequiredViewAsType(source, R.id.debit, "field 'debit'", TextViewMasked.class);
  }

    @Override
    public void unbind() {
    }
}
