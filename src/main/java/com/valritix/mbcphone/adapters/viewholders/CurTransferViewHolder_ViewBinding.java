package com.valritix.mbcphone.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.TextViewMasked;

import app.binding.ViewBinder;

/**
 * Assigns all six fields by id, and each lookup is required. amount must be a TextViewMasked in
 * the layout, because the lookup is typed.
 */
public class CurTransferViewHolder_ViewBinding implements Unbinder {
  public CurTransferViewHolder_ViewBinding(CurTransferViewHolder curTransferViewHolder, View view) {
    curTransferViewHolder.account = ViewBinder.findRequiredViewAsType(view, R.id.account, "field 'account'", TextView.class);
    curTransferViewHolder.customer = ViewBinder.findRequiredViewAsType(view, R.id.customer, "field 'customer'", TextView.class);
    curTransferViewHolder.ground = ViewBinder.findRequiredViewAsType(view, R.id.ground, "field 'ground'", TextView.class);
    curTransferViewHolder.status = ViewBinder.findRequiredViewAsType(view, R.id.status, "field 'status'", TextView.class);
    curTransferViewHolder.statusIndicator = ViewBinder.findRequiredViewAsType(view, R.id.status_indicator, "field 'statusIndicator'", ImageView.class);
    curTransferViewHolder.amount = ViewBinder.findRequiredViewAsType(view, R.id.amount, "field 'amount'", TextViewMasked.class);
  }
}
