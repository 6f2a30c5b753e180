/*
 * Assigns the fragment's twenty-one TextView fields from the inflated statement document layout.
 * Each lookup is required and typed, so a missing id, or a view that is not a TextView, fails with
 * the quoted field name instead of leaving the field null. The ids must match the fragment's
 * @BindView annotations and the bottom_fragment_statement_doc layout. No reference to target is
 * kept.
 */
package com.valritix.mbcphone.dialogs.bottomsheet;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valritix.mbcphone.siab.R;

public class StatementDocBottomFragment_ViewBinding implements Unbinder {

  /**
   * Called from ButterKnife.bind in createContentView, before bindFields reads any of these
   * fields.
   */
  public StatementDocBottomFragment_ViewBinding(StatementDocBottomFragment target, View source) {
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.contractor = Utils.findRequiredViewAsType(source, R.id.contractor, "field 'contractor'", TextView.class);
    target.ground = Utils.findRequiredViewAsType(source, R.id.ground, "field 'ground'", TextView.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextView.class);
    target.actionCreateActOfAcceptance = Utils.findRequiredViewAsType(source, R.id.item_action_create_act_of_acceptance, "field 'actionCreateActOfAcceptance'", TextView.class);
    target.actionCreateBill = Utils.findRequiredViewAsType(source, R.id.item_action_create_bill, "field 'actionCreateBill'", TextView.class);
    // These three generic action ids are the same ones onClick switches on to call the template,
    // back or repeat payment, and receipt callbacks.
    target.actionOne = Utils.findRequiredViewAsType(source, R.id.item_action_one, "field 'actionOne'", TextView.class);
    target.actionTwo = Utils.findRequiredViewAsType(source, R.id.item_action_two, "field 'actionTwo'", TextView.class);
    target.actionThree = Utils.findRequiredViewAsType(source, R.id.item_action_three, "field 'actionThree'", TextView.class);
    target.docNumber = Utils.findRequiredViewAsType(source, R.id.doc_number, "field 'docNumber'", TextView.class);
    target.labelTargetAccount = Utils.findRequiredViewAsType(source, R.id.label_target_account, "field 'labelTargetAccount'", TextView.class);
    target.targetAccount = Utils.findRequiredViewAsType(source, R.id.target_account, "field 'targetAccount'", TextView.class);
    target.innContractor = Utils.findRequiredViewAsType(source, R.id.inn_contractor, "field 'innContractor'", TextView.class);
    target.paymentAccount = Utils.findRequiredViewAsType(source, R.id.payment_account, "field 'paymentAccount'", TextView.class);
    // Labels and values are bound separately so bindFields can relabel or hide each pair, such as
    // the BIC label and the correspondent account row.
    target.labelBankBic = Utils.findRequiredViewAsType(source, R.id.label_bank_bic, "field 'labelBankBic'", TextView.class);
    target.bankBic = Utils.findRequiredViewAsType(source, R.id.bank_bic, "field 'bankBic'", TextView.class);
    target.bankName = Utils.findRequiredViewAsType(source, R.id.bank_name, "field 'bankName'", TextView.class);
    target.labelBankCorrAccount = Utils.findRequiredViewAsType(source, R.id.label_bank_corr_account, "field 'labelBankCorrAccount'", TextView.class);
    target.bankCorrAccount = Utils.findRequiredViewAsType(source, R.id.bank_corr_account, "field 'bankCorrAccount'", TextView.class);
    target.labelNatEquivalent = Utils.findRequiredViewAsType(source, R.id.label_nat_equivalent, "field 'labelNatEquivalent'", TextView.class);
    target.natEquivalent = Utils.findRequiredViewAsType(source, R.id.nat_equivalent, "field 'natEquivalent'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
