/*
 * Looks up the account, customer, ground, amount and amountNat views of StatementDocViewHolder by
 * id, all as TextView. Each lookup is required, so the layout must hold all five ids as text
 * views. unbind is empty and leaves the fields assigned.
 */
package com.valritix.mbcphone.adapters.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

public class StatementDocViewHolder_ViewBinding implements Unbinder {
  public StatementDocViewHolder_ViewBinding(StatementDocViewHolder statementDocViewHolder,
      View view) {
    statementDocViewHolder.account = Utils.findRequiredViewAsType(view, R.id.account, "field 'account'", TextView.class);
    statementDocViewHolder.customer = Utils.findRequiredViewAsType(view, R.id.customer, "field 'customer'", TextView.class);
    statementDocViewHolder.ground = Utils.findRequiredViewAsType(view, R.id.ground, "field 'ground'", TextView.class);
    statementDocViewHolder.amount = Utils.findRequiredViewAsType(view, R.id.amount, "field 'amount'", TextView.class);
    statementDocViewHolder.amountNat = Utils.findRequiredViewAsType(view, R.id.amountNat, "field 'amountNat'", TextView.class);
  }

    @Override
    public void unbind() {
    }
}
