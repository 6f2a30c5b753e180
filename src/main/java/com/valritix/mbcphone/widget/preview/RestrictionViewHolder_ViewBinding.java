/*
 * Fills RestrictionViewHolder's fourteen view fields from an inflated restriction layout: each
 * lookup finds the id under source, checks the view's class and writes it to the matching field of
 * target. Any missing or wrongly typed view stops construction with an exception naming the field.
 * unbind does no work.
 */
package com.valritix.mbcphone.widget.preview;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.TextViewMasked;

import butterknife.internal.Utils;

public class RestrictionViewHolder_ViewBinding implements Unbinder {
  /**
   * Reached from ButterKnife.bind(this, rootView) in RestrictionViewHolder, with source being that
   * freshly inflated rootView.
   */
  public RestrictionViewHolder_ViewBinding(RestrictionViewHolder target, View source) {
    target.number = Utils.findRequiredViewAsType(source, R.id.restriction_number, "field 'number'", TextView.class);
    target.dateFrom = Utils.findRequiredViewAsType(source, R.id.dateFrom, "field 'dateFrom'", TextView.class);
    target.organizationName = Utils.findRequiredViewAsType(source, R.id.restriction_organization_name, "field 'organizationName'", TextView.class);
    target.type = Utils.findRequiredViewAsType(source, R.id.restriction_type, "field 'type'", TextView.class);
    target.dateReceiptToBank = Utils.findRequiredViewAsType(source, R.id.restriction_date_receipt_to_bank, "field 'dateReceiptToBank'", TextView.class);
    // The type is checked: a view under restriction_account that is not a TextViewMasked fails
    // here with a message naming field 'account'.
    target.account = Utils.findRequiredViewAsType(source, R.id.restriction_account, "field 'account'", TextViewMasked.class);
    target.amountAccCurrency = Utils.findRequiredViewAsType(source, R.id.restriction_amount_acc_currency, "field 'amountAccCurrency'", TextView.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.restriction_amount, "field 'amount'", TextView.class);
    target.creditorName = Utils.findRequiredViewAsType(source, R.id.restriction_creditor_name, "field 'creditorName'", TextView.class);
    target.ground = Utils.findRequiredViewAsType(source, R.id.restriction_ground, "field 'ground'", TextView.class);
    target.dateInstall = Utils.findRequiredViewAsType(source, R.id.restriction_date_install, "field 'dateInstall'", TextView.class);
    target.releaseDate = Utils.findRequiredViewAsType(source, R.id.restriction_release_date, "field 'releaseDate'", TextView.class);
    target.cancellationDecisionNumber = Utils.findRequiredViewAsType(source, R.id.restriction_cancellation_decision_number, "field 'cancellationDecisionNumber'", TextView.class);
    target.actionStatus = Utils.findRequiredViewAsType(source, R.id.restriction_action_status, "field 'actionStatus'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
