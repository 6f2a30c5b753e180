/*
 * Fills the seven fields of SbpQRCodeViewHolder by required lookups on the row view: date, qrName,
 * tspName, amount, status, statusIndicator and account. Only statusIndicator is fetched as an
 * ImageView, and the rest must be TextViews. Any missing id or mismatched type fails construction.
 * unbind does nothing.
 */
package com.valritix.mbcphone.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

public class SbpQRCodeViewHolder_ViewBinding implements Unbinder {
  public SbpQRCodeViewHolder_ViewBinding(SbpQRCodeViewHolder sbpQRCodeViewHolder, View view) {
    sbpQRCodeViewHolder.date = Utils.findRequiredViewAsType(view, R.id.date, "field 'date'", TextView.class);
    sbpQRCodeViewHolder.qrName = Utils.findRequiredViewAsType(view, R.id.qr_name, "field 'qrName'", TextView.class);
    sbpQRCodeViewHolder.tspName = Utils.findRequiredViewAsType(view, R.id.tsp_name, "field 'tspName'", TextView.class);
    sbpQRCodeViewHolder.amount = Utils.findRequiredViewAsType(view, R.id.amount, "field 'amount'", TextView.class);
    sbpQRCodeViewHolder.status = Utils.findRequiredViewAsType(view, R.id.status, "field 'status'", TextView.class);
    sbpQRCodeViewHolder.statusIndicator = Utils.findRequiredViewAsType(view, R.id.status_indicator, "field 'statusIndicator'", ImageView.class);
    sbpQRCodeViewHolder.account = Utils.findRequiredViewAsType(view, R.id.account, "field 'account'", TextView.class);
  }

    @Override
    public void unbind() {
    }
}
