/*
 * Fills the statement summary holder's eight text fields by looking each one up by id in the row
 * view. They cover the opening and closing balances and the credit and debit sums, each in the
 * account currency with a national-currency counterpart. Every lookup is required, so a layout
 * missing one of these ids fails as soon as the holder is constructed.
 */
package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valritix.mbcphone.siab.R;

public class StatementRVAdapter$ParamsViewHolder_ViewBinding implements Unbinder {
  public StatementRVAdapter$ParamsViewHolder_ViewBinding(StatementRVAdapter.ParamsViewHolder target,
      View source) {
    target.outgoingRest = Utils.findRequiredViewAsType(source, R.id.outgoing_rest, "field 'outgoingRest'", TextView.class);
    target.outgoingRestNat = Utils.findRequiredViewAsType(source, R.id.outgoing_rest_nat, "field 'outgoingRestNat'", TextView.class);
    target.incomingRest = Utils.findRequiredViewAsType(source, R.id.incoming_rest, "field 'incomingRest'", TextView.class);
    target.incomingRestNat = Utils.findRequiredViewAsType(source, R.id.incoming_rest_nat, "field 'incomingRestNat'", TextView.class);
    target.credit = Utils.findRequiredViewAsType(source, R.id.credit, "field 'credit'", TextView.class);
    target.creditNat = Utils.findRequiredViewAsType(source, R.id.creditNat, "field 'creditNat'", TextView.class);
    target.debit = Utils.findRequiredViewAsType(source, R.id.debit, "field 'debit'", TextView.class);
    target.debitNat = Utils.findRequiredViewAsType(source, R.id.debitNat, "field 'debitNat'", TextView.class);
  }

  /**
   * Leaves the field references in place.
   */
  @Override
  public void unbind() {
  }
}
