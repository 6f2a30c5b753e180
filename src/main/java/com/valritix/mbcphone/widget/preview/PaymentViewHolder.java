/*
 * Shows a payment order in a layout inflated from the parent's context. The layout holds a header
 * with number, date and tinted status, the payer and receiver details, and a tax requisites block
 * for payment type 3. bind fills the always-shown fields first. For type 3 it then either shows
 * the customs office code or passes to bindTaxPeriod, which reveals the tax period rows that match
 * the normalized period code. The constructor must run before bind, and rootView is not attached
 * to the parent.
 */
package com.valritix.mbcphone.widget.preview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.account.AccountUtils;
import app.account.AmountTextFormatter;
import app.account.DateUtils;
import app.account.PaymentFormatUtils;
import app.account.StatusColors;
import app.util.BitmapUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Currency;
import com.valritix.mbcphone.structures.PaymentOrder;

public class PaymentViewHolder {

    View rootView;

    @BindView(R.id.date_and_number)
    TextView dateAndNumber;

    @BindView(R.id.status)
    TextView status;

    @BindView(R.id.receiverName)
    TextView receiverName;

    @BindView(R.id.ground)
    TextView ground;

    @BindView(R.id.amount)
    TextView amount;

    @BindView(R.id.payerAccount)
    TextView payerAccount;

    @BindView(R.id.receiverINN)
    TextView receiverINN;

    @BindView(R.id.receiverAccount)
    TextView receiverAccount;

    @BindView(R.id.receiverBIC)
    TextView receiverBIC;

    @BindView(R.id.receiverBankName)
    TextView receiverBankName;

    @BindView(R.id.receiverCorrAccount)
    TextView receiverCorrAccount;

    @BindView(R.id.mainActionBtn)
    Button mainActionBtn;

    @BindView(R.id.actions_container)
    ViewGroup actionsContainer;

    // tax requisites
    @BindView(R.id.tax_requisites)
    ViewGroup taxRequisites;

    @BindView(R.id.stat1256)
    TextView stat1256;

    @BindView(R.id.cbcCode)
    TextView cbcCode;


    @BindView(R.id.okatoCode)
    TextView okatoCode;


    @BindView(R.id.payGrndParam)
    TextView payGrndParam;

    @BindView(R.id.customs_office_code_layout)
    ViewGroup customsOfficeCodeLayout;

    @BindView(R.id.customsOfficeCode)
    TextView customsOfficeCode;

    @BindView(R.id.tax_period_layout)
    ViewGroup taxPeriodLayout;

    @BindView(R.id.taxPeriod)
    TextView taxPeriod;

    @BindView(R.id.tax_period_month_layout)
    ViewGroup taxPeriodMonthLayout;

    @BindView(R.id.taxPeriodMonth)
    TextView taxPeriodMonth;

    @BindView(R.id.tax_period_half_year_layout)
    ViewGroup taxPeriodHalfYearLayout;

    @BindView(R.id.taxPeriodHalfYear)
    TextView taxPeriodHalfYear;

    @BindView(R.id.tax_period_quarter_layout)
    ViewGroup taxPeriodQuarterLayout;

    @BindView(R.id.taxPeriodQuarter)
    TextView taxPeriodQuarter;

    @BindView(R.id.tax_period_date_layout)
    ViewGroup taxPeriodDateLayout;

    @BindView(R.id.taxPeriodDate)
    TextView taxPeriodDate;

    @BindView(R.id.tax_period_year_layout)
    ViewGroup taxPeriodYearLayout;

    @BindView(R.id.taxPeriodYear)
    TextView taxPeriodYear;

    @BindView(R.id.docNumParam)
    TextView docNumParam;

    @BindView(R.id.docDateParam)
    TextView docDateParam;

    public PaymentViewHolder(ViewGroup group) {
        rootView = LayoutInflater.from(group.getContext()).inflate(R.layout.payment_document_view, group, false);
        ButterKnife.bind(this, rootView);
    }

    /**
     * Reads the three tax period parts, normalizes them into a period code and reveals the rows
     * that code needs. Rows are only ever set visible here, never hidden. Rows not chosen keep the
     * visibility they had from the layout or from an earlier bind.
     */
    private void bindTaxPeriod(PaymentOrder doc) {
        final String partOfDate1 = doc.getTaxPeriodParam1();
        final String partOfDate2 = doc.getTaxPeriodParam2();
        final String partOfDate3 = doc.getTaxPeriodParam3();
        final String taxCode = PaymentFormatUtils.normalizeDatePartOrEmpty(partOfDate1, partOfDate2, partOfDate3);
        taxPeriod.setText(PaymentFormatUtils.getTaxPeriodTitle(taxCode));
        // The month, half-year and quarter rows each show part 2, each for its own fixed code. For
        // example, with the quarter code the quarter row gets part 2 and the year row below gets
        // part 3.
        if("МС".equals(taxCode)) {
            taxPeriodMonth.setText(partOfDate2);
            taxPeriodMonthLayout.setVisibility(View.VISIBLE);
        }
        // The year row shows part 3 for any code other than the empty one or "0".
        if(!"".equals(taxCode) && !"0".equals(taxCode)) {
            taxPeriodYear.setText(partOfDate3);
            taxPeriodYearLayout.setVisibility(View.VISIBLE);
        }
        if("ПЛ".equals(taxCode)) {
            taxPeriodHalfYear.setText(partOfDate2);
            taxPeriodHalfYearLayout.setVisibility(View.VISIBLE);
        }
        if("КВ".equals(taxCode)) {
            taxPeriodQuarter.setText(partOfDate2);
            taxPeriodQuarterLayout.setVisibility(View.VISIBLE);
        }
        // The empty code means the three parts are parsed as one date. If parsing yields null, the
        // date row is still shown, with empty text.
        if("".equals(taxCode)) {
            final Long dateValue = PaymentFormatUtils.parseDate(partOfDate1, partOfDate2, partOfDate3);
            taxPeriodDate.setText(dateValue != null ? DateUtils.formatDateOrPlaceholder(dateValue) : "");
            taxPeriodDateLayout.setVisibility(View.VISIBLE);
        }
        // The tax period section is shown whatever the code is. For "0" only its title is set,
        // because none of the checks above match.
        taxPeriodLayout.setVisibility(View.VISIBLE);
    }

    public void bind(PaymentOrder doc) {
        Context context = rootView.getContext();
        // header
        final String dateAndNumberText = context.getString(R.string.document_date_number,
                doc.getDocumentNumber(),
                DateUtils.formatDateOrPlaceholder(doc.getDocumentDate()));
        // The status label combines the status with the document type name. The same status
        // selects the background tint and the text colour.
        final String statusText = StatusColors.getStatusLabelWithSuffix(doc.getStatus(), doc.getTypeName());
        dateAndNumber.setText(dateAndNumberText);
        status.setText(statusText);
        BitmapUtils.tintDrawable(status.getBackground(),
                StatusColors.getDocStatusBgColor(context, doc.getStatus()));
        status.setTextColor(StatusColors.getDocDefaultTextColor(context, doc.getStatus()));
        receiverName.setText(doc.getReceiver());
        ground.setText(doc.getGround());
        // The amount always carries the national currency code, whatever the payer account is.
        AmountTextFormatter.setAmountTextWithCode(amount,doc.getAmount(),"-",Currency.national.getCode());
        // The payer, receiver and correspondent account numbers are shown masked through
        // AccountUtils.
        payerAccount.setText(AccountUtils.getMaskedAccountNumber(doc.getPayerAccount()));
        // receiver info
        receiverINN.setText(doc.getReceiverInn());
        receiverAccount.setText(AccountUtils.getMaskedAccountNumber(doc.getReceiverAccount()));
        receiverBIC.setText(doc.getReceiverBic());
        receiverBankName.setText(doc.getReceiverBankName());
        receiverCorrAccount.setText(AccountUtils.getMaskedAccountNumber(doc.getReceiverCorrAccount()));
        // Only payment type 3 fills and shows the tax requisites block. For other types the block
        // keeps its layout visibility and its fields are left untouched.
        if(doc.getPaymentType() == 3) {
            // tax requisites
            stat1256.setText(doc.getStat1256());
            cbcCode.setText(doc.getCbcCode());
            okatoCode.setText(doc.getOkatoCode());
            payGrndParam.setText(doc.getPayGrndParam());
            // The first tax period part is classified by its length. When the result is "2", that
            // part is shown as a customs office code and the tax period rows are skipped.
            // Otherwise bindTaxPeriod interprets all three parts.
            final String typeParam1 = PaymentFormatUtils.getCodeByLength(doc.getTaxPeriodParam1());
            if("2".equals(typeParam1)) {
                customsOfficeCode.setText(doc.getTaxPeriodParam1());
                customsOfficeCodeLayout.setVisibility(View.VISIBLE);
            } else {
                bindTaxPeriod(doc);
            }
            docNumParam.setText(doc.getDocNumParam2());
            // The document date parts are joined with dots only when joinDottedIfValidDate accepts
            // them as a valid date.
            final String docDate = PaymentFormatUtils.joinDottedIfValidDate(doc.getDocDateParam1(),
                    doc.getDocDateParam2(),
                    doc.getDocDateParam3());
            docDateParam.setText(docDate);
            taxRequisites.setVisibility(View.VISIBLE);
        }
    }
}
