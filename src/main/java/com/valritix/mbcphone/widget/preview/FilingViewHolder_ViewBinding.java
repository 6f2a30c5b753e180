/*
 * Fills FilingViewHolder's twelve view fields by id lookups under the inflated root. This happens
 * in the constructor that ButterKnife.bind invokes from the holder's constructor.
 */
package com.valritix.mbcphone.widget.preview;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.TextViewMasked;

import butterknife.internal.Utils;

/**
 * ButterKnife.bind finds this class by the target's class name plus _ViewBinding and invokes this
 * constructor with the holder and its root view.
 */
public class FilingViewHolder_ViewBinding implements Unbinder {
  public FilingViewHolder_ViewBinding(FilingViewHolder target, View source) {
    target.documentTypeNumber = Utils.findRequiredViewAsType(source, R.id.documentTypeNumber, "field 'documentTypeNumber'", TextView.class);
    target.dateFrom = Utils.findRequiredViewAsType(source, R.id.dateFrom, "field 'dateFrom'", TextView.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextView.class);
    // The three account fields must be TextViewMasked in the layout. The typed lookup throws an
    // IllegalStateException naming the field when the view is of another class or the id is
    // missing.
    target.filingDebitAccount = Utils.findRequiredViewAsType(source, R.id.filing_debit_account, "field 'filingDebitAccount'", TextViewMasked.class);
    target.filingReceiver = Utils.findRequiredViewAsType(source, R.id.filing_receiver, "field 'filingReceiver'", TextView.class);
    target.filingInn = Utils.findRequiredViewAsType(source, R.id.filing_inn, "field 'filingInn'", TextView.class);
    target.filingReceiverAccount = Utils.findRequiredViewAsType(source, R.id.filing_receiver_account, "field 'filingReceiverAccount'", TextViewMasked.class);
    target.filingBic = Utils.findRequiredViewAsType(source, R.id.filing_bic, "field 'filingBic'", TextView.class);
    target.filingBankName = Utils.findRequiredViewAsType(source, R.id.filing_bank_name, "field 'filingBankName'", TextView.class);
    target.filingCorrAccount = Utils.findRequiredViewAsType(source, R.id.filing_corr_account, "field 'filingCorrAccount'", TextViewMasked.class);
    target.filingIncomeTypeCodeLabel = Utils.findRequiredViewAsType(source, R.id.filing_income_type_code_label, "field 'filingIncomeTypeCodeLabel'", TextView.class);
    target.filingIncomeTypeCode = Utils.findRequiredViewAsType(source, R.id.filing_income_type_code, "field 'filingIncomeTypeCode'", TextView.class);
  }

  /**
   * unbind is empty, so the holder's fields keep their views after it is called.
   */
  @Override
  public void unbind() {
  }
}
