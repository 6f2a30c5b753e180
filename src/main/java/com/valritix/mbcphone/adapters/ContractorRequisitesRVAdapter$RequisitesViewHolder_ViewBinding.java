package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

/**
 * Fills the four TextView fields of RequisitesViewHolder by view id. Each id must exist in the
 * card layout as a TextView.
 */
public class ContractorRequisitesRVAdapter$RequisitesViewHolder_ViewBinding implements Unbinder {
  public ContractorRequisitesRVAdapter$RequisitesViewHolder_ViewBinding(ContractorRequisitesRVAdapter.RequisitesViewHolder target,
      View source) {
    target.labelAccount = r0.a_2.d(source, R.id.label_account, "field 'labelAccount'", TextView.class);
    target.account = r0.a_2.d(source, R.id.account, "field 'account'", TextView.class);
    target.labelBankName = r0.a_2.d(source, R.id.label_bank_name, "field 'labelBankName'", TextView.class);
    target.bankName = r0.a_2.d(source, R.id.bank_name, "field 'bankName'", TextView.class);
  }
}
