/*
 * Connects a requisites row's four text views to RequisitesViewHolder. The constructor looks up
 * each id in the row view, casts the view to TextView and stores it in the matching field of the
 * target. ButterKnife.bind runs this from the holder's constructor.
 */
package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valritix.mbcphone.siab.R;

public class ContractorRequisitesRVAdapter$RequisitesViewHolder_ViewBinding implements Unbinder {
  public ContractorRequisitesRVAdapter$RequisitesViewHolder_ViewBinding(ContractorRequisitesRVAdapter.RequisitesViewHolder target,
      View source) {
    // Any id missing from the row view, or a view that is not a TextView, makes the lookup throw,
    // and the quoted field name appears in that error message.
    target.labelAccount = Utils.findRequiredViewAsType(source, R.id.label_account, "field 'labelAccount'", TextView.class);
    target.account = Utils.findRequiredViewAsType(source, R.id.account, "field 'account'", TextView.class);
    target.labelBankName = Utils.findRequiredViewAsType(source, R.id.label_bank_name, "field 'labelBankName'", TextView.class);
    target.bankName = Utils.findRequiredViewAsType(source, R.id.bank_name, "field 'bankName'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
