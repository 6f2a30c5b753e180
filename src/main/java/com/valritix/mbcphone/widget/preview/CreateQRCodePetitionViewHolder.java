/*
 * Renders a QR-code petition in one of two modes chosen by bind. The active-code mode shows the
 * rendered QR image, a state line, optional payment details and QR details. The status mode shows
 * the document status, type name and number/date, followed by order details. Both modes reuse the
 * same bound views; for instance, qrName and amount hold the document name and number/date in
 * status mode. Detail rows are built as label/value pairs and handed to fillDetailsContainer,
 * which inflates one label_value_view_layout row per pair into detailsContainer or
 * paymentDetailsContainer.
 */
package com.valritix.mbcphone.widget.preview;

import app.account.AmountFormatter;
import app.account.AmountTextFormatter;
import app.account.DateUtils;
import app.account.PaymentFormatUtils;
import app.account.StatusColors;
import app.util.BitmapUtils;
import app.util.QrCodeRenderer;
import app.util.ThemeUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.CreateQRCodePetition;

import java.util.ArrayList;
import java.util.List;

public class CreateQRCodePetitionViewHolder {
    public View rootView;

    @BindView(R.id.status)
    TextView status;

    @BindView(R.id.qr_state)
    TextView qrState;

    @BindView(R.id.qr_code)
    ImageView qrCode;

    @BindView(R.id.qr_name)
    TextView qrName;

    @BindView(R.id.amount)
    TextView amount;

    @BindView(R.id.mainActionBtn)
    Button mainActionBtn;

    @BindView(R.id.actions_container)
    ViewGroup actionsContainer;

    @BindView(R.id.divider2)
    View secondDivider;

    @BindView(R.id.payment_details_container)
    ViewGroup paymentDetailsContainer;

    @BindView(R.id.label_details)
    TextView labelDetails;

    @BindView(R.id.details_container)
    ViewGroup detailsContainer;

    public CreateQRCodePetitionViewHolder(ViewGroup parent) {
        // Existing children of parent are removed before inflating; rootView itself is not
        // attached because attachToRoot is false, so adding it is the caller's job.
        parent.removeAllViews();
        rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.create_qr_code_petition_view_layout, parent, false);
        // The fields are package-private so that the binding class in the same package can assign
        // them.
        ButterKnife.bind(this, rootView);
    }

    /**
     * Only a Boolean true in parent selects the active-code view; null, false or any other object
     * type falls back to the status view.
     */
    public void bind(CreateQRCodePetition itemInContext, Object parent) {
        boolean isActiveQRC = false;
        if (parent instanceof Boolean) {
            isActiveQRC = (boolean) parent;
        }

        if (isActiveQRC) {
            bindActivePetition(itemInContext);
        } else {
            bindPetitionStatus(itemInContext);
        }
    }

    private void bindPetitionStatus(CreateQRCodePetition itemInContext) {
        Context context = rootView.getContext();
        // Status mode has no QR image or state line, so both views are hidden.
        qrState.setVisibility(View.GONE);
        qrCode.setVisibility(View.GONE);

        int docObjectStatus = itemInContext.getStatus();
        int statusBgColor = StatusColors.getDocStatusBgColor(context, docObjectStatus);
        int statusTextColor = StatusColors.getDocDefaultTextColor(context, docObjectStatus);

        // The label, background tint and text color are all looked up by the same numeric status,
        // so they stay consistent for a given document.
        final String statusName = StatusColors.getStatusLabelWithSuffix(docObjectStatus, itemInContext.getTypeName());
        String documentName = PaymentFormatUtils.getDocumentTypeName(context, itemInContext.getTypeName());
        String docNumberDate = context.getString(R.string.document_date_number, itemInContext.getDocumentNumber(),
                DateUtils.formatDateOrPlaceholder(itemInContext.getDocumentDate()));
        status.setText(statusName);
        BitmapUtils.tintDrawable(status.getBackground(), statusBgColor);
        status.setTextColor(statusTextColor);
        qrName.setText(documentName);
        // In this mode the amount view holds the document number and date string rather than an
        // amount.
        amount.setText(docNumberDate);

        bindOrderDetails(itemInContext);
    }

    private void bindActivePetition(CreateQRCodePetition itemInContext) {
        Context context = rootView.getContext();
        // qrState and, below, qrName are local strings that shadow the view fields of the same
        // name, so the views are written through this.
        String qrState = itemInContext.getStringValue("State");
        String qrType = itemInContext.getStringValue("QrcType");
        String stateText = resolveStateText(qrType, qrState);

        String statusText = CreateQRCodePetition.getStatusText(context, itemInContext.getStatus(), qrState);
        int statusBgColor = StatusColors.getDocStatusBgColorForCode(context, itemInContext.getStatus(), qrState);

        String qrName = itemInContext.getStringValue("QrcName");
        double amountValue = itemInContext.getDouble("Amount");

        // Payment details are shown only for "02" codes in status 58, or in status 40 with state "02"
        boolean isStateTwoInStatusForty = itemInContext.getStatus() == 40 && "02".equals(qrState);
        // For example, type "02" in status 40 with state "02" shows payment details, state "01" in
        // status 40 does not, and a type "01" code never does.
        boolean isPaymentInfoVisible = "02".equals(qrType)
                && (isStateTwoInStatusForty || itemInContext.getStatus() == 58);

        this.status.setText(statusText);
        this.status.setTextColor(StatusColors.getDocDefaultTextColor(context, itemInContext.getStatus()));
        BitmapUtils.tintDrawable(this.status.getBackground(), statusBgColor);

        this.qrState.setText(stateText);
        // resolveStateText returns null for every type other than "02", so static codes always
        // hide this line.
        this.qrState.setVisibility(TextUtils.isEmpty(stateText) ? View.GONE : View.VISIBLE);

        int qrCodeSize = context.getResources().getDimensionPixelSize(R.dimen.qr_code_width);
        Drawable logo = ThemeUtils.loadDrawable(context, R.string.key_sbpLogotype, R.drawable.ic_logo_sbp);
        // The QR is drawn square at the qr_code_width size on a transparent background, with the
        // logo loaded through the theme key and the ic_logo_sbp resource and converted to a
        // bitmap.
        Bitmap qrCodeImage = QrCodeRenderer.renderQrWithLogo(itemInContext, qrCodeSize, qrCodeSize, Color.TRANSPARENT,
                BitmapUtils.drawableToBitmap(logo));
        this.qrCode.setImageBitmap(qrCodeImage);

        this.qrName.setText(qrName);

        // A static "01" code with an amount of exactly 0 shows the without-amount text; a nonzero
        // amount, or a dynamic code even at 0, is formatted with its currency code.
        if ("01".equals(qrType) && amountValue == 0){
            this.amount.setText(context.getString(R.string.withoutAmount));
        }else {
            String qrCurrCode = itemInContext.getStringValue("CurrCode");
            AmountTextFormatter.setAmountTextWithCode(this.amount, amountValue, null, qrCurrCode);
        }

        if (isPaymentInfoVisible) {
            bindPaymentDetails(itemInContext);
        }

        // The divider and payment container are toggled on every call, even when
        // bindPaymentDetails was skipped, and labelDetails copies the container's visibility so
        // the heading appears only with the payment rows.
        secondDivider.setVisibility(isPaymentInfoVisible ? View.GONE : View.VISIBLE);
        paymentDetailsContainer.setVisibility(isPaymentInfoVisible ? View.VISIBLE : View.GONE);
        labelDetails.setVisibility(paymentDetailsContainer.getVisibility());

        bindQrDetails(itemInContext);
    }

    /**
     * Maps a dynamic code's state to a warning: "01" gives the expired-validity text and "02" the
     * refusal text; static codes and other states return null.
     */
    private String resolveStateText(String qrType, String qrState) {
        String stateText = null;
        if ("02".equals(qrType)) {
            if ("01".equals(qrState)) {
                stateText = rootView.getContext().getString(R.string.expiredValidityPeriod);
            } else if ("02".equals(qrState)) {
                stateText = rootView.getContext().getString(R.string.refusalOfPayment);
            }
        }
        return stateText;
    }

    private void bindQrDetails(CreateQRCodePetition itemInContext) {
        Context context = rootView.getContext();
        // Rows are added in display order; the capacity of 8 is only a sizing hint, as the list
        // holds eight rows, or nine when a validity row is added.
        List<Pair<String, String>> detailsItems = new ArrayList<>(8);
        Long qrRegistrationDateTime = itemInContext.getLongValue("DateTimeQRCreate");
        String qrcType = itemInContext.getStringValue("QrcType");

        detailsItems.add(Pair.create(context.getString(R.string.qrRegistrationDate),
                DateUtils.formatDateOrPlaceholder(qrRegistrationDateTime)));

        // With no creation timestamp, the date row gets the placeholder from
        // formatDateOrPlaceholder and the time row gets "--:--".
        detailsItems.add(Pair.create(context.getString(R.string.qrRegistrationTime),
                qrRegistrationDateTime != null ?
                        DateUtils.formatDate(qrRegistrationDateTime, "HH:mm:ss") : "--:--"));

        if ("02".equals(qrcType)) {
            String qrcState = itemInContext.getStringValue("State");
            String validityPeriodKey = context.getString(R.string.validityPeriod);
            String validityValue;
            // A validity row appears only for dynamic codes: status 10 shows the "to" label with
            // the expiry date and time, and status 40 with state "01" shows the expired text;
            // every other status adds no row.
            if (itemInContext.getStatus() == 10) {
                validityValue = String.format("%s %s", context.getString(R.string.select_date_to_label),
                        DateUtils.formatDateTimeSeconds(itemInContext.getLongValue("QrcExpireDate")));
                detailsItems.add(Pair.create(validityPeriodKey, validityValue));
            } else if (itemInContext.getStatus() == 40
                    && "01".equals(qrcState)) {
                validityValue = context.getString(R.string.expired);
                detailsItems.add(Pair.create(validityPeriodKey, validityValue));
            }
        }

        detailsItems.add(Pair.create(context.getString(R.string.qrType),
                context.getString("02".equals(qrcType) ?
                        R.string.qrDynamic : R.string.qrStatic)));

        detailsItems.add(Pair.create(context.getString(R.string.Ground), itemInContext.getStringValue("QrcPose")));
        detailsItems.add(Pair.create(context.getString(R.string.Account), itemInContext.getStringValue("Account")));
        detailsItems.add(Pair.create(context.getString(R.string.qrId), itemInContext.getStringValue("QrcId")));

        String tspName = context.getString(R.string.tspName);
        String merchantRegName = itemInContext.getStringValue("MerchantRegName");
        // The merchant row prefers MerchantRegName and falls back to MerchantName when that is
        // null or empty, the reverse of the order used in bindOrderDetails.
        detailsItems.add(Pair.create(tspName, TextUtils.isEmpty(merchantRegName) ?
                itemInContext.getStringValue("MerchantName") : merchantRegName));

        detailsItems.add(Pair.create(context.getString(R.string.tspAddress), itemInContext.getStringValue("AddressTSP")));

        fillDetailsContainer(detailsContainer, detailsItems);
    }

    private void bindPaymentDetails(CreateQRCodePetition itemInContext) {
        Context context = rootView.getContext();
        Long paymentDateTime = itemInContext.getLongValue("DateTimeQRAccept");
        String payStatus = itemInContext.getStringValue("PayStatus");

        // Exactly six rows are added, matching the initial capacity.
        List<Pair<String, String>> paymentDetailsItems = new ArrayList<>(6);
        paymentDetailsItems.add(Pair.create(context.getString(R.string.paymentDate),
                DateUtils.formatDateOrPlaceholder(paymentDateTime)));

        paymentDetailsItems.add(Pair.create(context.getString(R.string.paymentTime),
                paymentDateTime != null ?
                        DateUtils.formatDate(paymentDateTime, "HH:mm:ss") : "--:--"));

        // PayStatus "ACWP" maps to the purchase-made text, "RJCT" to the denial text, and null or
        // anything else to the Status_xx string.
        paymentDetailsItems.add(Pair.create(context.getString(R.string.paymentStatus),
                context.getString("ACWP".equals(payStatus) ?
                        R.string.purchaseMade : ("RJCT".equals(payStatus) ? R.string.denial : R.string.Status_xx))
        ));

        paymentDetailsItems.add(Pair.create(context.getString(R.string.payerPhoneNumber),
                PaymentFormatUtils.normalizePhoneIfPlus(itemInContext.getStringValue("PayerID"))));

        paymentDetailsItems.add(Pair.create(context.getString(R.string.payerFullName), itemInContext.getStringValue("PayerPAM")));
        paymentDetailsItems.add(Pair.create(context.getString(R.string.sbpC2BOperationId),
                itemInContext.getStringValue("RefOperationID")));

        fillDetailsContainer(paymentDetailsContainer, paymentDetailsItems);
    }

    private void bindOrderDetails(CreateQRCodePetition itemInContext) {
        Context context = rootView.getContext();
        boolean hasImage = "1".equals(itemInContext.getStringValue("OrderImage"));
        // The capacity is a hint: the list ends with five rows, six with a non-empty QrcPose, and
        // three more when OrderImage is "1", so at most nine.
        List<Pair<String, String>> detailsItems = new ArrayList<>(hasImage ? 9 : 6);

        String qrType = itemInContext.getStringValue("QrcType");
        detailsItems.add(new Pair<>(context.getString(R.string.qrName), itemInContext.getStringValue("QrcName")));
        detailsItems.add(new Pair<>(context.getString(R.string.qrType), context.getString(
                "02".equals(qrType) ? R.string.qrDynamic : R.string.qrStatic)));
        detailsItems.add(new Pair<>(context.getString(R.string.Account), itemInContext.getStringValue("Account")));

        String tnsName = context.getString(R.string.tsp);
        String merchantName = itemInContext.getStringValue("MerchantName");
        detailsItems.add(new Pair<>(tnsName, TextUtils.isEmpty(merchantName) ?
                itemInContext.getStringValue("MerchantRegName") : merchantName));

        String amountKey = context.getString(R.string.Amount);
        String amountValue;
        double amount = itemInContext.getDouble("Amount");

        // The zero-amount rule matches the active view, but here the amount becomes plain text,
        // e.g. a code whose currency sign is unknown gives the formatted amount followed by the
        // raw CurrCode.
        if ("01".equals(qrType) && amount == 0){
            amountValue = context.getString(R.string.withoutAmount);
        }else {
            String qrCurrCode = itemInContext.getStringValue("CurrCode");
            String currSign = AmountTextFormatter.currencySign(qrCurrCode);
            String currency = currSign != null ? currSign : qrCurrCode;
            amountValue = String.format("%s %s", AmountFormatter.formatWithPrefix(amount, null), currency);
        }
        detailsItems.add(new Pair<>(amountKey, amountValue));

        String qrName = itemInContext.getStringValue("QrcPose");
        if (!TextUtils.isEmpty(qrName)) {
            detailsItems.add(new Pair<>(context.getString(R.string.Ground), qrName));
        }

        if (hasImage) {
            detailsItems.add(new Pair<>(context.getString(R.string.imageWidthInPixels), itemInContext.getStringValue("ImageWidth")));
            detailsItems.add(new Pair<>(context.getString(R.string.imageHeightInPixels), itemInContext.getStringValue("ImageHeight")));
            // MediaType "1" labels the file as PNG; any other value, including null, labels it as
            // SVG.
            boolean pictureFormatPNG = "1".equals(itemInContext.getStringValue("MediaType"));
            detailsItems.add(new Pair<>(context.getString(R.string.fileFormat),
                    context.getString(pictureFormatPNG ? R.string.png : R.string.svg)));
        }

        fillDetailsContainer(detailsContainer, detailsItems);
    }

    private void fillDetailsContainer(ViewGroup detailsContainer, List<Pair<String, String>> detailsItems) {
        // A null or empty list leaves the container untouched.
        if (detailsItems == null || detailsItems.isEmpty()) {
            return;
        }
        // Rows are appended without clearing the container, so rows from an earlier call stay
        // before the new ones; each row is inflated unattached and then added in list order.
        LayoutInflater inflater = LayoutInflater.from(detailsContainer.getContext());
        for (Pair<String, String> details : detailsItems) {
            View detailsView = inflater
                    .inflate(R.layout.label_value_view_layout, detailsContainer, false);
            TextView label = detailsView.findViewById(R.id.label);
            TextView value = detailsView.findViewById(R.id.value);
            label.setText(details.first);
            value.setText(details.second);
            detailsContainer.addView(detailsView);
        }
    }

}
