/*
 * Looks up the six views of CurTransferViewHolder by id and assigns them to its public fields.
 * amount is cast to TextViewMasked, statusIndicator to ImageView, and the rest to TextView. Each
 * lookup is required, so the row layout must contain every id with a matching view type. unbind is
 * empty and clears nothing.
 */
package com.valritix.mbcphone.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.TextViewMasked;

import butterknife.internal.Utils;

public class CurTransferViewHolder_ViewBinding implements Unbinder {
  public CurTransferViewHolder_ViewBinding(CurTransferViewHolder curTransferViewHolder, View view) {
    curTransferViewHolder.account = Utils.findRequiredViewAsType(view, R.id.account, "field 'account'", TextView.class);
    curTransferViewHolder.customer = Utils.findRequiredViewAsType(view, R.id.customer, "field 'customer'", TextView.class);
    curTransferViewHolder.ground = Utils.findRequiredViewAsType(view, R.id.ground, "field 'ground'", TextView.class);
    curTransferViewHolder.status = Utils.findRequiredViewAsType(view, R.id.status, "field 'status'", TextView.class);
    curTransferViewHolder.statusIndicator = Utils.findRequiredViewAsType(view, R.id.status_indicator, "field 'statusIndicator'", ImageView.class);
    curTransferViewHolder.amount = Utils.findRequiredViewAsType(view, R.id.amount, "field 'amount'", TextViewMasked.class);
  }

    @Override
    public void unbind() {
    }
}
