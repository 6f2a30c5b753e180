/*
 * Shows a filing document by inflating a fixed layout, binding its views, then filling them from
 * keyed values of a FilingItem. The constructor empties the parent and inflates without attaching,
 * so the caller must add rootView to a container itself. bind must run after the constructor
 * because it reads rootView's context and the bound fields.
 */
package com.valritix.mbcphone.widget.preview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.account.AccountUtils;
import app.account.AmountTextFormatter;
import app.account.DateUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.FilingItem;
import com.valritix.mbcphone.view.TextViewMasked;

public class FilingViewHolder {

    public View rootView;

    @BindView(R.id.documentTypeNumber)
    public TextView documentTypeNumber;

    @BindView(R.id.dateFrom)
    public TextView dateFrom;

    @BindView(R.id.amount)
    public TextView amount;

    @BindView(R.id.filing_debit_account)
    public TextViewMasked filingDebitAccount;

    @BindView(R.id.filing_receiver)
    public TextView filingReceiver;

    @BindView(R.id.filing_inn)
    public TextView filingInn;

    @BindView(R.id.filing_receiver_account)
    public TextViewMasked filingReceiverAccount;

    @BindView(R.id.filing_bic)
    public TextView filingBic;

    @BindView(R.id.filing_bank_name)
    public TextView filingBankName;

    @BindView(R.id.filing_corr_account)
    public TextViewMasked filingCorrAccount;

    @BindView(R.id.filing_income_type_code_label)
    public TextView filingIncomeTypeCodeLabel;

    @BindView(R.id.filing_income_type_code)
    public TextView filingIncomeTypeCode;

    /**
     * Clearing group removes its previous children, but the new rootView is inflated with
     * attachToRoot false, so it is not added here. group supplies only the context and the layout
     * parameters.
     */
    public FilingViewHolder(ViewGroup group) {
        group.removeAllViews();
        rootView = LayoutInflater.from(group.getContext()).inflate(R.layout.filing_view_layout, group, false);
        ButterKnife.bind(this, rootView);
    }

    public void bind(FilingItem doc) {
        Context context = rootView.getContext();
        final String documentType = doc.getFilingString("FilingDocumentType");
        final String documentNumber = doc.getFilingString("FilingDocumentNumber");
        // The type and the number fill the two format arguments of filing_item_type_number, in
        // that order.
        final String documentTypeName = context.getString(R.string.filing_item_type_number, documentType, documentNumber);
        final long docDate = doc.getFilingLong("FilingDocumentDate");
        final String dateText = context.getString(R.string.document_date_template, DateUtils.formatDateOrPlaceholder(docDate));
        final String debitText = doc.getFilingString("FilingAccount");
        final String receiverText = doc.getFilingString("FilingReceiver");
        final String innText = doc.getFilingString("FilingINN");
        final String receiverAccountText = doc.getFilingString("FilingReceiverAccount");
        final String bicText = doc.getFilingString("FilingBIC");
        final String bankNameText = doc.getFilingString("FilingBankName");
        final String corrAccountText = doc.getFilingString("FilingCorrAccount");
        final double amountValue = doc.getFilingDouble("FilingDocumentAmount");
        // The currency code comes from the currently selected account, not from the document. The
        // amount's code therefore follows whichever account is current when bind runs.
        final String currency = AccountUtils.getCurrencyCode(AccountUtils.getCurrentAccountId());

        documentTypeNumber.setText(documentTypeName);
        dateFrom.setText(dateText);
        AmountTextFormatter.setAmountTextWithCode(amount, amountValue, null, currency);
        // The debit, receiver and correspondent account numbers go through
        // TextViewMasked.setTextMasked, while the other values are set as plain text.
        filingDebitAccount.setTextMasked(debitText);
        filingReceiver.setText(receiverText);
        filingInn.setText(innText);
        filingReceiverAccount.setTextMasked(receiverAccountText);
        filingBic.setText(bicText);
        filingBankName.setText(bankNameText);
        filingCorrAccount.setTextMasked(corrAccountText);

        // The income type code row appears only when the system type name is exactly BANK_ORDER
        // and the code is non-empty. For example, a BANK_ORDER document with an empty code hides
        // both the label and the value.
        final boolean isIncomeTypeCodeVisible = doc.getFilingString("FilingDocumentTypeSystemName").equals("BANK_ORDER")
                && !TextUtils.isEmpty(doc.getFilingString("FilingIncomeTypeCode"));
        filingIncomeTypeCodeLabel.setVisibility(isIncomeTypeCodeVisible ? View.VISIBLE : View.GONE);
        filingIncomeTypeCode.setVisibility(isIncomeTypeCodeVisible ? View.VISIBLE : View.GONE);
        // The text is set even when the row is hidden, so the value view always holds the
        // document's code.
        filingIncomeTypeCode.setText(doc.getFilingString("FilingIncomeTypeCode"));
    }

}
