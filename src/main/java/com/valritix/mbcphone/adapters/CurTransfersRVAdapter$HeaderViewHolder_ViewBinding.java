package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.TextViewMasked;

import app.binding.ViewBinder;

/**
 * All three ids must exist in documents_header_list_item. Credit and debit must be TextViewMasked,
 * not a plain TextView.
 */
public class CurTransfersRVAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  public CurTransfersRVAdapter$HeaderViewHolder_ViewBinding(CurTransfersRVAdapter.HeaderViewHolder target,
      View source) {
    target.date = ViewBinder.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.credit = ViewBinder.findRequiredViewAsType(source, R.id.credit, "field 'credit'", TextViewMasked.class);
    target.debit = ViewBinder.findRequiredViewAsType(source, R.id.debit, "field 'debit'", TextViewMasked.class);
  }
}
