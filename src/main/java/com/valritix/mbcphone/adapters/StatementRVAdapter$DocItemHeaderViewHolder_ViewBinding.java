/*
 * Fills a statement group header holder's five text fields by looking each one up by id in the row
 * view. Every lookup is required, so a layout lacking any of these ids fails when the holder is
 * built rather than later during binding.
 */
package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valritix.mbcphone.siab.R;

public class StatementRVAdapter$DocItemHeaderViewHolder_ViewBinding implements Unbinder {
  public StatementRVAdapter$DocItemHeaderViewHolder_ViewBinding(
      StatementRVAdapter.DocItemHeaderViewHolder target, View source) {
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.credit = Utils.findRequiredViewAsType(source, R.id.credit, "field 'credit'", TextView.class);
    target.creditNat = Utils.findRequiredViewAsType(source, R.id.creditNat, "field 'creditNat'", TextView.class);
    target.debit = Utils.findRequiredViewAsType(source, R.id.debit, "field 'debit'", TextView.class);
    target.debitNat = Utils.findRequiredViewAsType(source, R.id.debitNat, "field 'debitNat'", TextView.class);
  }

  /**
   * Nothing is released here; the holder keeps its view references.
   */
  @Override
  public void unbind() {
  }
}
