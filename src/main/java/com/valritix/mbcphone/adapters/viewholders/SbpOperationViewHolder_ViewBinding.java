package com.valritix.mbcphone.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import app.binding.ViewBinder;

/**
 * Binds seven required views. Here amount is a plain TextView, so any TextView in the layout
 * matches.
 */
public class SbpOperationViewHolder_ViewBinding implements Unbinder {
  public SbpOperationViewHolder_ViewBinding(SbpOperationViewHolder sbpOperationViewHolder,
      View view) {
    sbpOperationViewHolder.name = ViewBinder.findRequiredViewAsType(view, R.id.name, "field 'name'", TextView.class);
    sbpOperationViewHolder.phoneNumber = ViewBinder.findRequiredViewAsType(view, R.id.phoneNumber, "field 'phoneNumber'", TextView.class);
    sbpOperationViewHolder.ground = ViewBinder.findRequiredViewAsType(view, R.id.ground, "field 'ground'", TextView.class);
    sbpOperationViewHolder.refund = ViewBinder.findRequiredViewAsType(view, R.id.refund, "field 'refund'", TextView.class);
    sbpOperationViewHolder.amount = ViewBinder.findRequiredViewAsType(view, R.id.amount, "field 'amount'", TextView.class);
    sbpOperationViewHolder.status = ViewBinder.findRequiredViewAsType(view, R.id.status, "field 'status'", TextView.class);
    sbpOperationViewHolder.statusIndicator = ViewBinder.findRequiredViewAsType(view, R.id.status_indicator, "field 'statusIndicator'", ImageView.class);
  }
}
