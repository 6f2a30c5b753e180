/*
 * Assigns the payer, dateNumber and amount fields of InvoiceViewHolder from the row view by id.
 * Each id is required, and amount must be a TextViewMasked. unbind leaves the fields set.
 */
package com.valritix.mbcphone.adapters.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.TextViewMasked;

import butterknife.internal.Utils;

public class InvoiceViewHolder_ViewBinding implements Unbinder {
  public InvoiceViewHolder_ViewBinding(InvoiceViewHolder invoiceViewHolder, View view) {
    invoiceViewHolder.payer = Utils.findRequiredViewAsType(view, R.id.payer, "field 'payer'", TextView.class);
    invoiceViewHolder.dateNumber = Utils.findRequiredViewAsType(view, R.id.dateNumber, "field 'dateNumber'", TextView.class);
    invoiceViewHolder.amount = Utils.findRequiredViewAsType(view, R.id.amount, "field 'amount'", TextViewMasked.class);
  }

    @Override
    public void unbind() {
    }
}
