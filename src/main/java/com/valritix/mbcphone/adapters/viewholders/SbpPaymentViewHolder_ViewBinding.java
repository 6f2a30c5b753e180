/*
 * Wires the fields of SbpPaymentViewHolder to the row's views by id, assigning pickIcon first and
 * statusIndicator last. Every lookup except operationType checks the view's type as well as its
 * presence. A layout with the right id but a different widget type therefore fails when the
 * binding is built. unbind is empty, so the holder keeps its views afterwards.
 */
package com.valritix.mbcphone.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

/**
 * operationType is bound as a plain View, because only its visibility is used. title uses
 * R.id.title, matching the holder's annotation. All eight ids must exist in the
 * layout.
 */
public class SbpPaymentViewHolder_ViewBinding implements Unbinder {
  public SbpPaymentViewHolder_ViewBinding(SbpPaymentViewHolder sbpPaymentViewHolder, View view) {
    sbpPaymentViewHolder.pickIcon = Utils.findRequiredViewAsType(view, R.id.pick_icon, "field 'pickIcon'", ImageView.class);
    sbpPaymentViewHolder.title = Utils.findRequiredViewAsType(view, R.id.title, "field 'title'", TextView.class);
    sbpPaymentViewHolder.phoneNumber = Utils.findRequiredViewAsType(view, R.id.phone_number, "field 'phoneNumber'", TextView.class);
    sbpPaymentViewHolder.amount = Utils.findRequiredViewAsType(view, R.id.amount, "field 'amount'", TextView.class);
    sbpPaymentViewHolder.ground = Utils.findRequiredViewAsType(view, R.id.ground, "field 'ground'", TextView.class);
    // findRequiredView only checks that the id is present and returns the view without a type
    // cast.
    sbpPaymentViewHolder.operationType = Utils.findRequiredView(view, R.id.operation_type, "field 'operationType'");
    sbpPaymentViewHolder.status = Utils.findRequiredViewAsType(view, R.id.status, "field 'status'", TextView.class);
    sbpPaymentViewHolder.statusIndicator = Utils.findRequiredViewAsType(view, R.id.status_indicator, "field 'statusIndicator'", ImageView.class);
  }

    @Override
    public void unbind() {
    }
}
