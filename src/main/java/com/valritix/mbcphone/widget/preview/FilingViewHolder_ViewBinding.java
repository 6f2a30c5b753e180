package com.valritix.mbcphone.widget.preview;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.TextViewMasked;

import binding.ViewBinder;

/**
 * Fills FilingViewHolder's view fields from the inflated filing layout. Layout ids use snake_case
 * while fields use camelCase, for example filing_debit_account feeds filingDebitAccount.
 */
public class FilingViewHolder_ViewBinding implements Unbinder {
  public FilingViewHolder_ViewBinding(FilingViewHolder target, View source) {
    target.documentTypeNumber = ViewBinder.findRequiredViewAsType(source, R.id.documentTypeNumber, "field 'documentTypeNumber'", TextView.class);
    target.dateFrom = ViewBinder.findRequiredViewAsType(source, R.id.dateFrom, "field 'dateFrom'", TextView.class);
    target.amount = ViewBinder.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextView.class);
    // The three account fields are bound as TextViewMasked because the holder calls setTextMasked
    // on them, so the layout views must be of that type.
    target.filingDebitAccount = ViewBinder.findRequiredViewAsType(source, R.id.filing_debit_account, "field 'filingDebitAccount'", TextViewMasked.class);
    target.filingReceiver = ViewBinder.findRequiredViewAsType(source, R.id.filing_receiver, "field 'filingReceiver'", TextView.class);
    target.filingInn = ViewBinder.findRequiredViewAsType(source, R.id.filing_inn, "field 'filingInn'", TextView.class);
    target.filingReceiverAccount = ViewBinder.findRequiredViewAsType(source, R.id.filing_receiver_account, "field 'filingReceiverAccount'", TextViewMasked.class);
    target.filingBic = ViewBinder.findRequiredViewAsType(source, R.id.filing_bic, "field 'filingBic'", TextView.class);
    target.filingBankName = ViewBinder.findRequiredViewAsType(source, R.id.filing_bank_name, "field 'filingBankName'", TextView.class);
    target.filingCorrAccount = ViewBinder.findRequiredViewAsType(source, R.id.filing_corr_account, "field 'filingCorrAccount'", TextViewMasked.class);
    target.filingIncomeTypeCodeLabel = ViewBinder.findRequiredViewAsType(source, R.id.filing_income_type_code_label, "field 'filingIncomeTypeCodeLabel'", TextView.class);
    target.filingIncomeTypeCode = ViewBinder.findRequiredViewAsType(source, R.id.filing_income_type_code, "field 'filingIncomeTypeCode'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
