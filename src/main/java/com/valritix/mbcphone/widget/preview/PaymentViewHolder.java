package com.valritix.mbcphone.widget.preview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.account.AccountUtils;
import app.account.DateUtils;
import app.account.PaymentFormatUtils;
import app.account.StatusColors;
import app.util.BitmapUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Currency;
import com.valritix.mbcphone.structures.PaymentOrder;

/**
 * Shows a payment order. The tax requisites section is filled only for payment type 3.
 */
public class PaymentViewHolder {

    View rootView;

    @BindView
    TextView dateAndNumber;

    @BindView
    TextView status;

    @BindView
    TextView receiverName;

    @BindView
    TextView ground;

    @BindView
    TextView amount;

    @BindView
    TextView payerAccount;

    @BindView
    TextView receiverINN;

    @BindView
    TextView receiverAccount;

    @BindView
    TextView receiverBIC;

    @BindView
    TextView receiverBankName;

    @BindView
    TextView receiverCorrAccount;

    @BindView
    Button mainActionBtn;

    @BindView
    ViewGroup actionsContainer;

    // tax requisites
    @BindView
    ViewGroup taxRequisites;

    @BindView
    TextView stat1256;

    @BindView
    TextView cbcCode;


    @BindView
    TextView okatoCode;


    @BindView
    TextView payGrndParam;

    @BindView
    ViewGroup customsOfficeCodeLayout;

    @BindView
    TextView customsOfficeCode;

    @BindView
    ViewGroup taxPeriodLayout;

    @BindView
    TextView taxPeriod;

    @BindView
    ViewGroup taxPeriodMonthLayout;

    @BindView
    TextView taxPeriodMonth;

    @BindView
    ViewGroup taxPeriodHalfYearLayout;

    @BindView
    TextView taxPeriodHalfYear;

    @BindView
    ViewGroup taxPeriodQuarterLayout;

    @BindView
    TextView taxPeriodQuarter;

    @BindView
    ViewGroup taxPeriodDateLayout;

    @BindView
    TextView taxPeriodDate;

    @BindView
    ViewGroup taxPeriodYearLayout;

    @BindView
    TextView taxPeriodYear;

    @BindView
    TextView docNumParam;

    @BindView
    TextView docDateParam;

    public PaymentViewHolder(ViewGroup group) {
        rootView = LayoutInflater.from(group.getContext()).inflate(R.layout.payment_document_view, group, false);
        ButterKnife.bind(this, rootView);
    }

    /**
     * Shows the tax period rows chosen by the code normalized from the three period parts. It only
     * switches rows on; any row it does not match keeps the visibility it already has.
     */
    private void bindTaxPeriod(PaymentOrder doc) {
        final String partOfDate1 = doc.getTaxPeriodParam1();
        final String partOfDate2 = doc.getTaxPeriodParam2();
        final String partOfDate3 = doc.getTaxPeriodParam3();
        final String taxCode = PaymentFormatUtils.normalizeDatePartOrEmpty(partOfDate1, partOfDate2, partOfDate3);
        final String title = PaymentFormatUtils.getTaxPeriodTitle(taxCode);
        taxPeriod.setText(title);
        if("МС".equals(taxCode)) {
            taxPeriodMonth.setText(partOfDate2);
            taxPeriodMonthLayout.setVisibility(View.VISIBLE);
        }
        // The year row appears for any non-empty code other than "0". So "МС", "ПЛ" and "КВ" each
        // show their own row plus the year from part 3.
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
        // An empty code means the parts are read as a date. If parsing gives null, the row is
        // still shown, with empty text.
        if("".equals(taxCode)) {
            final Long dateValue = PaymentFormatUtils.parseDate(partOfDate1, partOfDate2, partOfDate3);
            taxPeriodDate.setText(dateValue != null ? DateUtils.formatDateOrPlaceholder(dateValue) : "");
            taxPeriodDateLayout.setVisibility(View.VISIBLE);
        }
        taxPeriodLayout.setVisibility(View.VISIBLE);
    }

    public void bind(PaymentOrder doc) {
        Context context = rootView.getContext();
        // header
        final String dateAndNumberText = context.getString(R.string.document_date_number,
                doc.getDocumentNumber(),
                DateUtils.formatDateOrPlaceholder(doc.getDocumentDate()));
        final String statusText = StatusColors.getStatusLabelWithSuffix(doc.getStatus(), doc.getTypeName());
        dateAndNumber.setText(dateAndNumberText);
        status.setText(statusText);
        BitmapUtils.tintDrawable(status.getBackground(),
                StatusColors.getDocStatusBgColor(context, doc.getStatus()));
        status.setTextColor(StatusColors.getDocDefaultTextColor(context, doc.getStatus()));
        receiverName.setText(doc.getReceiver());
        ground.setText(doc.getGround());
        // The amount is always labelled in the national currency, whatever the account.
        final String currency = Currency.national.getCode();
        PreviewUtils.formatAmount(amount,doc.getAmount(),"-",currency);
        // Account numbers go through masking, while INN, BIC and bank name are shown as given.
        payerAccount.setText(AccountUtils.getMaskedAccountNumber(doc.getPayerAccount()));
        // receiver info
        receiverINN.setText(doc.getReceiverInn());
        receiverAccount.setText(AccountUtils.getMaskedAccountNumber(doc.getReceiverAccount()));
        receiverBIC.setText(doc.getReceiverBic());
        receiverBankName.setText(doc.getReceiverBankName());
        receiverCorrAccount.setText(AccountUtils.getMaskedAccountNumber(doc.getReceiverCorrAccount()));
        // For other payment types none of the tax views is touched, so taxRequisites keeps the
        // visibility set in the layout.
        if(doc.getPaymentType() == 3) {
            // tax requisites
            stat1256.setText(doc.getStat1256());
            cbcCode.setText(doc.getCbcCode());
            okatoCode.setText(doc.getOkatoCode());
            payGrndParam.setText(doc.getPayGrndParam());
            final String typeParam1 = PaymentFormatUtils.getCodeByLength(doc.getTaxPeriodParam1());
            // When the first tax parameter is classified as "2", it is shown as a customs office
            // code instead, and the tax period rows are left untouched.
            if("2".equals(typeParam1)) {
                customsOfficeCode.setText(doc.getTaxPeriodParam1());
                customsOfficeCodeLayout.setVisibility(View.VISIBLE);
            } else {
                bindTaxPeriod(doc);
            }
            docNumParam.setText(doc.getDocNumParam2());
            final String docDate = PaymentFormatUtils.joinDottedIfValidDate(doc.getDocDateParam1(),
                    doc.getDocDateParam2(),
                    doc.getDocDateParam3());
            docDateParam.setText(docDate);
            taxRequisites.setVisibility(View.VISIBLE);
        }
    }
}
