/*
 * Assigns the seven view fields of SbpOperationViewHolder from the row view by id. amount is
 * looked up as a plain TextView and statusIndicator as an ImageView. Every lookup is required, so
 * a missing id or a wrong view type fails when the binding is built. unbind does not clear the
 * fields.
 */
package com.valritix.mbcphone.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

public class SbpOperationViewHolder_ViewBinding implements Unbinder {
  public SbpOperationViewHolder_ViewBinding(SbpOperationViewHolder sbpOperationViewHolder,
      View view) {
    sbpOperationViewHolder.name = Utils.findRequiredViewAsType(view, R.id.name, "field 'name'", TextView.class);
    sbpOperationViewHolder.phoneNumber = Utils.findRequiredViewAsType(view, R.id.phoneNumber, "field 'phoneNumber'", TextView.class);
    sbpOperationViewHolder.ground = Utils.findRequiredViewAsType(view, R.id.ground, "field 'ground'", TextView.class);
    sbpOperationViewHolder.refund = Utils.findRequiredViewAsType(view, R.id.refund, "field 'refund'", TextView.class);
    sbpOperationViewHolder.amount = Utils.findRequiredViewAsType(view, R.id.amount, "field 'amount'", TextView.class);
    sbpOperationViewHolder.status = Utils.findRequiredViewAsType(view, R.id.status, "field 'status'", TextView.class);
    sbpOperationViewHolder.statusIndicator = Utils.findRequiredViewAsType(view, R.id.status_indicator, "field 'statusIndicator'", ImageView.class);
  }

    @Override
    public void unbind() {
    }
}
