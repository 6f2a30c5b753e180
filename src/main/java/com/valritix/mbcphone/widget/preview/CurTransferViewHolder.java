/*
 * Builds a read-only preview of a currency transfer document from a CurTransfer. Most values are
 * read by string key through getStringValue, getDoubleValue or getLongValue. bind fills the header
 * first: status, date and number, receiver, ground and amount. It then calls the section binders
 * in a fixed order and finally builds the deal rows from the "DealsList" meta field. Sections hide
 * their label and value views when the data is empty. Each deal row's "more" button carries a
 * title, an owner id and a CurDeal in view tags, and onClick turns these into a
 * CurDealFormActivity launch.
 */
package com.valritix.mbcphone.widget.preview;

import app.util.BitmapUtils;
import app.util.TouchAreaExpander;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.AmountTextFormatter;
import app.account.DateUtils;
import app.account.StatusColors;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.activities.CurDealFormActivity;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.CurDeal;
import com.valritix.mbcphone.structures.CurTransfer;

import java.util.List;

public class CurTransferViewHolder implements View.OnClickListener {

    @BindView(R.id.status)
    TextView status;
    @BindView(R.id.dateAndNumber)
    TextView dateAndNumber;
    @BindView(R.id.receiverName)
    TextView receiverName;
    @BindView(R.id.ground)
    TextView ground;
    @BindView(R.id.amount)
    TextView amount;
    @BindView(R.id.dealsContainer)
    LinearLayout dealsContainer;

    @BindView(R.id.payerAccount)
    TextView payerAccount;
    @BindView(R.id.payerBankSWIFT)
    TextView payerBankSWIFT;
    @BindView(R.id.payerBankName)
    TextView payerBankName;
    @BindView(R.id.transferUrgent)
    TextView transferUrgent;
    @BindView(R.id.labelTransferUrgent)
    TextView labelTransferUrgent;
    @BindView(R.id.payUntil)
    TextView payUntil;

    @BindView(R.id.curPayerInfoContainer)
    View curPayerInfoContainer;
    @BindView(R.id.labelCurPayerInfo)
    View labelCurPayerInfo;
    @BindView(R.id.payerBEICode)
    TextView payerBEICode;
    @BindView(R.id.payerName)
    TextView payerName;
    @BindView(R.id.payerAddress)
    TextView payerAddress;
    @BindView(R.id.payerCity)
    TextView payerCity;
    @BindView(R.id.payerCountry)
    TextView payerCountry;

    @BindView(R.id.crossRateType)
    TextView crossRateType;
    @BindView(R.id.labelCrossRate)
    TextView labelCrossRate;
    @BindView(R.id.crossRate)
    TextView crossRate;
    @BindView(R.id.labelCurrencyUnit)
    TextView labelCurrencyUnit;
    @BindView(R.id.currencyUnit)
    TextView currencyUnit;
    @BindView(R.id.labelDocSum)
    TextView labelDocSum;
    @BindView(R.id.docSum)
    TextView docSum;

    @BindView(R.id.benefAccount)
    TextView benefAccount;
    @BindView(R.id.benefAddress)
    TextView benefAddress;
    @BindView(R.id.benefCity)
    TextView benefCity;
    @BindView(R.id.benefCountry)
    TextView benefCountry;
    @BindView(R.id.benefSWIFTCode)
    TextView benefSWIFTCode;
    @BindView(R.id.benefClearCode)
    TextView benefClearCode;
    @BindView(R.id.benefBankName)
    TextView benefBankName;
    @BindView(R.id.benefBankAddress)
    TextView benefBankAddress;
    @BindView(R.id.benefBankCity)
    TextView benefBankCity;
    @BindView(R.id.benefBankCountry)
    TextView benefBankCountry;

    @BindView(R.id.intermediaryBankSWIFTCode)
    TextView intermediaryBankSWIFTCode;
    @BindView(R.id.intermediaryBankClearCode)
    TextView intermediaryBankClearCode;
    @BindView(R.id.intermediaryBankName)
    TextView intermediaryBankName;
    @BindView(R.id.benefBankCorrAccount)
    TextView benefBankCorrAccount;
    @BindView(R.id.intermediaryBankAddress)
    TextView intermediaryBankAddress;
    @BindView(R.id.intermediaryBankCity)
    TextView intermediaryBankCity;
    @BindView(R.id.intermediaryBankCountry)
    TextView intermediaryBankCountry;

    @BindView(R.id.detailsOfCharge)
    TextView detailsOfCharge;
    @BindView(R.id.chargesAccount)
    TextView chargesAccount;
    @BindView(R.id.labelChargeAccount)
    TextView labelChargeAccount;
    @BindView(R.id.convChargesAccount)
    TextView convChargesAccount;
    @BindView(R.id.labelConvChargesAccount)
    TextView labelConvChargesAccount;
    @BindView(R.id.taxConfirmPayDoc)
    TextView taxConfirmPayDoc;
    @BindView(R.id.intermediaryInfo)
    TextView intermediaryInfo;

    @BindView(R.id.labelNotifyAboutPayment)
    View labelNotifyAboutPayment;
    @BindView(R.id.notifyAboutPaymentContainer)
    View notifyAboutPaymentContainer;
    @BindView(R.id.labelEmail)
    TextView labelEmail;
    @BindView(R.id.email)
    TextView email;
    @BindView(R.id.labelPhone)
    TextView labelPhone;
    @BindView(R.id.phone)
    TextView phone;
    @BindView(R.id.labelSenderOfficials)
    TextView labelSenderOfficials;
    @BindView(R.id.senderOfficials)
    TextView senderOfficials;
    @BindView(R.id.labelPhoneOfficials)
    TextView labelPhoneOfficials;
    @BindView(R.id.phoneOfficials)
    TextView phoneOfficials;

    @BindView(R.id.actionsContainer)
    ViewGroup actionsContainer;
    @BindView(R.id.main_action_btn)
    Button mainActionBtn;

    /**
     * Package-private root of the inflated layout. Its context is used for string formatting,
     * status colours and starting the deal form activity.
     */
    View rootView;

    public CurTransferViewHolder(ViewGroup container) {
        rootView = LayoutInflater.from(container.getContext())
                .inflate(R.layout.cur_transfer_view_layout, container, false);
        ButterKnife.bind(this, rootView);
    }

    private void bindPayerAccount(CurTransfer transfer) {
        payerAccount.setText(transfer.getStringValue("PayerAccount"));
        payerBankSWIFT.setText(transfer.getStringValue("PayerBankSWIFT"));
        payerBankName.setText(transfer.getStringValue("PayerBankName"));
        String urgent = transfer.getStringValue("Urgent");
        // Only the exact string "1" leaves the urgent row as inflated. Null or any other value
        // hides both the label and the value.
        if (!"1".equals(urgent)) {
            labelTransferUrgent.setVisibility(View.GONE);
            transferUrgent.setVisibility(View.GONE);
        }
        // PayUntilDate is read as a long and passed to formatDateOrPlaceholder.
        payUntil.setText(DateUtils.formatDateOrPlaceholder(transfer.getLongValue("PayUntilDate")));
    }

    private void bindPayer(CurTransfer transfer) {

        boolean hide = true;

        String payerBEICode = transfer.getStringValue("BEICode");
        String payerName = transfer.getStringValue("PayerNameInt");
        String payerAddress = transfer.getStringValue("PayerAddress");
        String payerCity = transfer.getStringValue("PayerPlace");
        String countryCode = transfer.getStringValue("PayerCountryCode");
        String countryName = transfer.getStringValue("PayerCountryNameRu");
        String payerCountry = null;
        // The country is composed only when both code and name are non-empty. For example, "FR"
        // and "France" give "FR - France"; if either part is empty, payerCountry stays null.
        if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(countryName)) {
            payerCountry = String.format("%s - %s", countryCode, countryName);
        }

        // The payer block is hidden only when all five values are empty. The country counts as
        // present only when both of its parts were present above.
        if (!TextUtils.isEmpty(payerBEICode)
                || !TextUtils.isEmpty(payerName)
                || !TextUtils.isEmpty(payerAddress)
                || !TextUtils.isEmpty(payerCity)
                || !TextUtils.isEmpty(payerCountry)) {
            hide = false;
        }

        if (hide) {
            labelCurPayerInfo.setVisibility(View.GONE);
            curPayerInfoContainer.setVisibility(View.GONE);
        } else {
            // The local strings shadow the view fields of the same names, so the view fields are
            // reached through this.
            this.payerBEICode.setText(payerBEICode);
            this.payerName.setText(payerName);
            this.payerAddress.setText(payerAddress);
            this.payerCity.setText(payerCity);
            this.payerCountry.setText(payerCountry);
        }


    }

    private void bindCrossRate(CurTransfer transfer) {
        // The rate type is compared with "bankRate" ignoring case. For a bank rate, the warning1
        // text replaces the cross-rate label, and the rate, unit and document-sum rows are all
        // hidden.
        if ("bankRate".equalsIgnoreCase(transfer.getStringValue("CrossRateType"))) {
            crossRateType.setText(R.string.bank_rate);
            String warning = transfer.getStringValue("warning1");
            labelCrossRate.setText(warning);

            crossRate.setVisibility(View.GONE);
            labelCurrencyUnit.setVisibility(View.GONE);
            currencyUnit.setVisibility(View.GONE);
            labelDocSum.setVisibility(View.GONE);
            docSum.setVisibility(View.GONE);

        } else {
            crossRateType.setText(R.string.individual_course);

            // For an individual rate, the rate and DocSum are shown with CurrISOCode, while the
            // scale (currency unit) is shown with CurrTransISOCode.
            double crossRateValue = transfer.getDoubleValue("CrossRate");
            String amountCurrency = transfer.getStringValue("CurrISOCode");
            AmountTextFormatter.setAmountTextWithCode(crossRate, crossRateValue, null, amountCurrency);

            double crossRateScale = transfer.getDoubleValue("CrossRateScale");
            String currUnit = transfer.getStringValue("CurrTransISOCode");
            AmountTextFormatter.setAmountTextWithCode(currencyUnit, crossRateScale, null, currUnit);

            AmountTextFormatter.setAmountTextWithCode(docSum, transfer.getDoubleValue("DocSum"), null, amountCurrency);

        }
    }

    private void bindBeneficiary(CurTransfer transfer) {
        benefAccount.setText(transfer.getStringValue("BenefAccount"));
        benefAddress.setText(transfer.getStringValue("BenefAddress"));
        benefCity.setText(transfer.getStringValue("BenefPlace"));

        String countryCode = transfer.getStringValue("BenefCountryCode");
        String countryName = transfer.getStringValue("BenefCountryName");
        // Unlike bindPayer, this is composed without an emptiness check. String.format renders a
        // null part as "null", so a missing code and name give "null - null".
        String country = String.format("%s - %s", countryCode, countryName);
        benefCountry.setText(country);

        benefSWIFTCode.setText(transfer.getStringValue("BenefBankSWIFT"));

        String beBankClearCodeShort = transfer.getStringValue("BeBankClearCodeShort");
        String beBankClearCountryCode = transfer.getStringValue("BeBankClearCountryCode02");
        String beBankClearCode = transfer.getStringValue("BeBankClearCode");
        // Joins short code, country code and full clearing code with " - ". For example, "AB",
        // "CD" and "123" become "AB - CD - 123".
        String benefClearCode = String.format("%s - %s - %s",
                beBankClearCodeShort,
                beBankClearCountryCode,
                beBankClearCode);

        this.benefClearCode.setText(benefClearCode);

        benefBankName.setText(transfer.getStringValue("BenefBankName"));
        benefBankAddress.setText(transfer.getStringValue("BenefBankAddress"));
        benefBankCity.setText(transfer.getStringValue("BenefBankPlace"));

        String benefBankCountryCode = transfer.getStringValue("BenefBankCountryCode");
        String benefBankCountryName = transfer.getStringValue("BenefBankCountryName");
        this.benefBankCountry.setText(String.format("%s - %s", benefBankCountryCode, benefBankCountryName));

    }

    private void bindIntermediary(CurTransfer transfer) {
        intermediaryBankSWIFTCode.setText(transfer.getStringValue("IMediaBankSWIFT"));

        String iMeBankClearCodeShort = transfer.getStringValue("IMeBankClearCodeShort");
        String iMeBankClearCountryCode = transfer.getStringValue("IMeBankClearCountryCode02");
        String iMeBankClearCode = transfer.getStringValue("IMeBankClearCode");

        // Built the same way as the beneficiary clearing code, from the IMe-prefixed keys.
        String intermediaryBankClearCode = String.format("%s - %s - %s",
                iMeBankClearCodeShort,
                iMeBankClearCountryCode,
                iMeBankClearCode);
        this.intermediaryBankClearCode.setText(intermediaryBankClearCode);

        intermediaryBankName.setText(transfer.getStringValue("IMediaBankName"));
        // The beneficiary bank's correspondent account is filled here, in the intermediary section
        // rather than in bindBeneficiary.
        benefBankCorrAccount.setText(transfer.getStringValue("BenefBankCorrAccount"));
        intermediaryBankAddress.setText(transfer.getStringValue("IMediaBankAddress"));
        intermediaryBankCity.setText(transfer.getStringValue("IMediaBankPlace"));

        String imeCountryCode = transfer.getStringValue("IMediaBankCountryCode");
        String imeCountryName = transfer.getStringValue("IMediaBankCountryName");

        intermediaryBankCountry.setText(String.format("%s - %s", imeCountryCode, imeCountryName));
    }

    private void bindCharges(CurTransfer transfer) {

        String chargesType = transfer.getStringValue("ChargesType");
        String chargesTypeInfo = transfer.getStringValue("ChargesTypeInfo");
        // Charge type and its description are joined as "type - info" with no emptiness check.
        this.detailsOfCharge.setText(String.format("%s - %s", chargesType, chargesTypeInfo));

        String chargesAccount = transfer.getStringValue("ChargesAccount");
        // An empty charges account hides its label and value; otherwise only the text is set and
        // visibility stays as inflated. The conversion-charges account below follows the same
        // rule.
        if (TextUtils.isEmpty(chargesAccount)) {
            labelChargeAccount.setVisibility(View.GONE);
            this.chargesAccount.setVisibility(View.GONE);
        } else {
            this.chargesAccount.setText(chargesAccount);
        }

        String convChargesAccount = transfer.getStringValue("ConvChargesAccount");
        if (TextUtils.isEmpty(convChargesAccount)) {
            labelConvChargesAccount.setVisibility(View.GONE);
            this.convChargesAccount.setVisibility(View.GONE);
        } else {
            this.convChargesAccount.setText(convChargesAccount);
        }

        taxConfirmPayDoc.setText(transfer.getStringValue("TaxConfirmPayDoc"));
        intermediaryInfo.setText(transfer.getStringValue("IMediaInfo"));

    }

    private void bindContacts(CurTransfer transfer) {

        String senderEmail = transfer.getStringValue("Email");
        String senderPhone = transfer.getStringValue("Phone");
        String senderOfficials = transfer.getStringValue("SenderOfficials");
        String senderPhoneOfficials = transfer.getStringValue("PhoneOfficials");

        // Each contact pair is hidden when its value is null or "". The texts below are set
        // whatever the visibility.
        if (TextUtils.isEmpty(senderEmail)) {
            labelEmail.setVisibility(View.GONE);
            this.email.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(senderPhone)) {
            labelPhone.setVisibility(View.GONE);
            this.phone.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(senderOfficials)) {
            labelSenderOfficials.setVisibility(View.GONE);
            this.senderOfficials.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(senderPhoneOfficials)) {
            labelPhoneOfficials.setVisibility(View.GONE);
            this.phoneOfficials.setVisibility(View.GONE);
        }

        this.email.setText(senderEmail);
        this.phone.setText(senderPhone);
        this.senderOfficials.setText(senderOfficials);
        this.phoneOfficials.setText(senderPhoneOfficials);

        // This check must run after the four hides above. The whole notification section is hidden
        // only when all four value views are GONE.
        if (email.getVisibility() == View.GONE
                && phone.getVisibility() == View.GONE
                && this.senderOfficials.getVisibility() == View.GONE
                && this.phoneOfficials.getVisibility() == View.GONE) {
            labelNotifyAboutPayment.setVisibility(View.GONE);
            notifyAboutPaymentContainer.setVisibility(View.GONE);
        }


    }

    private void addDeals(String ownerId, List<CurDeal> dealsList) {

        // Old rows are cleared first, so rebinding does not add rows on top of the previous ones.
        dealsContainer.removeAllViews();
        LayoutInflater li = LayoutInflater.from(dealsContainer.getContext());

        for (int i = 0; i < dealsList.size(); i++) {
            View item = li.inflate(R.layout.cur_transfer_deal_item_layout, dealsContainer, false);
            TextView deal = item.findViewById(R.id.deal);
            View moreView = item.findViewById(R.id.more);
            TextView dealType = item.findViewById(R.id.dealType);
            View labelDealName = item.findViewById(R.id.labelDealName);
            TextView dealName = item.findViewById(R.id.dealName);
            CurDeal curDeal = dealsList.get(i);

            // The template receives a 1-based number: the first deal (i = 0) is numbered 1, the
            // third is numbered 3.
            String dealNameValue = item.getContext().getString(R.string.deal_number_template, (i + 1));
            int dealTypeResId = curDeal.isUrgent() ? R.string.deal_type_registered_in_bank : R.string.deal_type_not_registered_in_bank;

            deal.setText(dealNameValue);
            // Enlarge the tap area of the "more" button vertically
            TouchAreaExpander.expandTouchArea(moreView, 0, -100, 0, 100);
            moreView.setOnClickListener(this);
            // Three tags keyed by resource ids carry the row title, the owner id and the CurDeal
            // to onClick. Each "more" button has its own tags, so this one listener serves every
            // row.
            moreView.setTag(R.id.fieldLabel, dealNameValue);
            moreView.setTag(R.id.fieldValue, ownerId);
            moreView.setTag(R.id.fieldTag, curDeal);

            dealType.setText(dealTypeResId);

            // The recipient row is hidden for a null or empty recipient, and the value view
            // mirrors the label, as in CurDealViewHolder.bindDeal.
            labelDealName.setVisibility(TextUtils.isEmpty(curDeal.getRecipient()) ?
                    View.GONE : View.VISIBLE);
            dealName.setText(curDeal.getRecipient());
            dealName.setVisibility(labelDealName.getVisibility());

            dealsContainer.addView(item);
        }

    }

    public void bind(CurTransfer transfer) {
        Context context = rootView.getContext();
        // The template receives the document number first, then the formatted document date.
        String dateAndNumberStr = context.getString(R.string.document_date_number,
                transfer.getDocumentNumber(),
                DateUtils.formatDateOrPlaceholder(transfer.getDocumentDate()));
        String statusStr = StatusColors.getStatusLabelWithSuffix(transfer.getStatus(), transfer.getTypeName());
        dateAndNumber.setText(dateAndNumberStr);
        status.setText(statusStr);
        // Both the background tint and the text colour come from StatusColors for the document
        // status. The tint is applied to the status view's own background drawable.
        BitmapUtils.tintDrawable(status.getBackground(), StatusColors.getDocStatusBgColor(context, transfer.getStatus()));
        status.setTextColor(StatusColors.getDocDefaultTextColor(context, transfer.getStatus()));

        receiverName.setText(transfer.getStringValue("BenefName"));
        ground.setText(transfer.getStringValue("PaymentDetails"));

        double amountValue = transfer.getDoubleValue("AmountTrans");
        String amountCurrency = transfer.getStringValue("CurrTransISOCode");
        // The transfer amount is the one call in this file that passes "-" as the second formatter
        // argument; the others pass null.
        AmountTextFormatter.setAmountTextWithCode(this.amount, amountValue, "-", amountCurrency);

        bindPayerAccount(transfer);
        bindPayer(transfer);
        bindCrossRate(transfer);
        bindBeneficiary(transfer);
        bindIntermediary(transfer);
        bindCharges(transfer);
        bindContacts(transfer);

        // An unchecked cast. If the meta field is missing or its value is null, this line throws
        // NullPointerException, and so does the size check after it.
        List<CurDeal> dealsList = (List<CurDeal>) transfer.getMetaField("DealsList").getValue();
        // Rows are built only for a non-empty list. The transfer id is passed as a String and
        // later sent as the DOCUMENT_ID extra. The container's visibility follows the same size
        // test.
        if (dealsList.size() > 0) {
            addDeals(String.valueOf(transfer.getId()), dealsList);
        }
        dealsContainer.setVisibility(dealsList.size() > 0 ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more:
                String docTitle = (String) v.getTag(R.id.fieldLabel);
                String curOwnerId = (String) v.getTag(R.id.fieldValue);
                CurDeal curDeal = (CurDeal) v.getTag(R.id.fieldTag);
                // Without an owner id or a CurDeal tag, nothing is opened. A null title is still
                // passed as the Title extra.
                if (curOwnerId == null || curDeal == null) return;
                Intent dealFormIntent = new Intent(rootView.getContext(), CurDealFormActivity.class);
                dealFormIntent.putExtra("Title", docTitle);
                dealFormIntent.putExtra("DOCUMENT_ID", curOwnerId);
                // The CurDeal is stored in the Intent as a Serializable or Parcelable extra under
                // the key "Document".
                dealFormIntent.putExtra("Document", curDeal);
                rootView.getContext().startActivity(dealFormIntent);
                break;
        }
    }

}
