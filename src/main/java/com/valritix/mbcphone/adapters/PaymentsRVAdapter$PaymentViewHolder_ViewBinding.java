/*
 * Fills the eight fields of a payment row holder from views found by id in the row. Every lookup
 * is optional, so an id absent from the layout leaves its field null instead of throwing, while a
 * view of another type still throws.
 */
package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.TextViewMasked;

import butterknife.internal.Utils;

public class PaymentsRVAdapter$PaymentViewHolder_ViewBinding implements Unbinder {
    public PaymentsRVAdapter$PaymentViewHolder_ViewBinding(PaymentsRVAdapter.PaymentViewHolder holder, View view) {
        holder.account = Utils.findOptionalViewAsType(view, R.id.account, "field 'account'", TextView.class);
        holder.customer = Utils.findOptionalViewAsType(view, R.id.customer, "field 'customer'", TextView.class);
        holder.ground = Utils.findOptionalViewAsType(view, R.id.ground, "field 'ground'", TextView.class);
        holder.amount = Utils.findOptionalViewAsType(view, R.id.amount, "field 'amount'", TextViewMasked.class);
        // The icon is looked up by the image id from the AndroidX AppCompat library's R class, not
        // from the app's own R.
        holder.icon = Utils.findOptionalViewAsType(view, androidx.appcompat.R.id.image, "field 'icon'", ImageView.class);
        holder.pickIcon = Utils.findOptionalViewAsType(view, R.id.pick_icon, "field 'pickIcon'", ImageView.class);
        holder.status = Utils.findOptionalViewAsType(view, R.id.status, "field 'status'", TextView.class);
        holder.statusIndicator = Utils.findOptionalViewAsType(view, R.id.status_indicator, "field 'statusIndicator'", ImageView.class);
    }

  @Override
  public void unbind() {
  }
}
