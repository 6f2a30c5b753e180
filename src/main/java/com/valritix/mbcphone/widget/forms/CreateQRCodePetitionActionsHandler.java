/*
 * Drives the actions offered for a fast-payment QR code petition and shares the code either as a
 * payment link or as a PDF with the QR image, payee requisites and a logo. buildActionsList picks
 * actions from the mode passed to the constructor and the document's fields, and doAction routes
 * each chosen action to a dialog, a scenario or the base handler. Both the amount dialog and the
 * format dialog end in forwardData, which builds the payload URL and then either sends it as text
 * or renders and shares the PDF. The signing flag and amount ceiling are read from settings once,
 * at construction.
 */
package com.valritix.mbcphone.widget.forms;

import app.util.BitmapUtils;
import app.util.DialogUtils;
import app.util.FileUtils;
import app.util.QrCodeRenderer;
import app.util.ThemeUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.account.AmountFormatter;
import app.account.AmountTextFormatter;
import app.account.ValueParser;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.dialogs.ActionsDialog;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Branch;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.CreateQRCodePetition;
import com.valritix.mbcphone.structures.Currency;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.FunctionalitySettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.model.DocAction;

import app.contract.DataReceiverHolder;

class CreateQRCodePetitionActionsHandler extends DocumentActionsHandler {

    private final boolean isQrCodeMode;
    private final boolean isSignRequired;
    private final double maxAmount;

    public CreateQRCodePetitionActionsHandler(DataReceiverHolder dataHolder, ClientProfile bankData, boolean isQrCodeMode) {
        super(dataHolder, bankData);
        this.isQrCodeMode = isQrCodeMode;

        FunctionalitySettings settings = MBSClient.getInstance().getAppServices().getSettings();
        // Signing is required only when the setting reads exactly "1"; any other value or a
        // missing one yields the no-sign send action.
        isSignRequired = "1".equals(settings.getSetting("systemFastPay",
                FunctionalitySettings.SettingKey.SBP_QR_REQUIRED_SIGN.toString()));
        // 600000.0 is the fallback handed to the parser, so with it the ceiling becomes 599999.99.
        double configMax = ValueParser.parseLocaleDouble(settings.getSetting("systemFastPay",
                FunctionalitySettings.SettingKey.SBP_MAX_AMOUNT.toString()), 600000.0);
        // The configured limit itself is not allowed, so keep one kopeck below it
        maxAmount = configMax - 0.01;
    }

    /**
     * Builds six label/value rows in a fixed order for the PDF: account, INN, KPP, bank name, BIC
     * and correspondent account. A missing account number, or a customer or branch not found in
     * the profile, gives empty values rather than dropping rows.
     */
    private List<Pair<String, String>> createRequisitesItems(Context context) {
        String customerRecordId = document.getCustomerBankRecordID();
        String branchRecordId = document.getBranchBankRecordID();
        String accountNumber = document.getStringValue("Account");

        Customer customer = bankData.getCustomer(customerRecordId);
        Branch branch = bankData.getBranch(branchRecordId);

        List<Pair<String, String>> items = new ArrayList<>(6);
        items.add(Pair.create(context.getString(R.string.paymentAccount), accountNumber == null ? "" : accountNumber));
        items.add(Pair.create(context.getString(R.string.INN), customer != null ? customer.getInn() : ""));
        items.add(Pair.create(context.getString(R.string.KPP), customer != null ? customer.getKpp() : ""));
        items.add(Pair.create(context.getString(R.string.bankName2), branch != null ? branch.getPaymentName() : ""));
        items.add(Pair.create(context.getString(R.string.BIC), branch != null ? branch.getBic() : ""));
        items.add(Pair.create(context.getString(R.string.corrAccount), branch != null ? branch.getCorrAccount() : ""));
        return items;
    }

    /**
     * The format string is compared against the localized link name; any other value, including
     * the image name, takes the PDF path. isImageRequest decides whether the amount goes into the
     * payload URL.
     */
    private void forwardData(String format, double amount, boolean isImageRequest) {
        Activity activity = ((AppCompatActivity) ((Fragment) context).getActivity());
        // The hosting fragment may already be detached, in which case nothing is forwarded.
        if (activity == null) {
            return;
        }

        // Only the amount-dialog path embeds its amount in the URL; the format dialog passes
        // false, so its URL is built with 0.0 even though its stored amount still shapes the PDF.
        String url = QrCodeRenderer.buildPayloadUrl((CreateQRCodePetition) document, isImageRequest ? amount : 0.0);
        if (getPaymentLinkFormatName(activity).equals(format)) {
            Intent paymentLinkIntent = new Intent(Intent.ACTION_SEND);
            paymentLinkIntent.putExtra(Intent.EXTRA_TEXT, url);
            paymentLinkIntent.setType("text/plain");
            activity.startActivity(paymentLinkIntent);
            return;
        }

        // Example: QrcType "01" with amount 0 gives a reusable code, so the PDF gets the "without
        // amount" title, no currency and a null amount. The same type with 150.5 prints that
        // amount in the currency stored in CurrCode.
        boolean isReusable = "01".equals(document.getStringValue("QrcType"))
                && Double.compare(amount, 0.0) <= 0;
        int textMainColor = ThemeUtils.resolveThemeColor(activity, R.string.key_primaryTextColor, R.color.primary_text_color);
        int textSecondColor = ThemeUtils.resolveThemeColor(activity, R.string.key_secondaryTextColor, R.color.secondary_text_color);
        String title = isReusable ? activity.getString(R.string.qrCodeWithoutAmount) : activity.getString(R.string.qrCodeWithAmount);
        String currencyCode = isReusable ? null : document.getStringValue("CurrCode");
        Bitmap logo = BitmapUtils.drawableToBitmap(
                ThemeUtils.loadDrawable(activity, R.string.key_sbpLogotype, R.drawable.ic_logo_sbp));
        List<Pair<String, String>> requisites = createRequisitesItems(activity);

        File outputFile = FileUtils.savePdfDocument(activity,
                QrCodeRenderer.buildPdf(
                        url, textMainColor, textSecondColor, isReusable ? null : Double.valueOf(amount),
                        currencyCode, title, requisites, logo));

        // A null file means saving the PDF failed, and the user gets a toast instead of a share
        // sheet.
        if (outputFile != null) {
            FileUtils.shareFile(activity, outputFile);
        } else {
            DialogUtils.showToast(activity, activity.getString(R.string.data_saving_failed));
        }
    }

    private String getPaymentLinkFormatName(Context context) {
        return context.getString(R.string.paymentLink);
    }

    private String getQRImageFormatName(Context context) {
        return context.getString(R.string.qrImage);
    }

    /**
     * Asks for an amount in roubles, capped at maxAmount. The entered text is normalized by
     * AmountFormatter, then parsed with 0.0 as the fallback, and forwarded as a QR image whose URL
     * carries that amount.
     */
    private void showInputAmountDialog() {
        AppCompatActivity activity = ((AppCompatActivity) ((Fragment) context).getActivity());
        if (activity == null) {
            return;
        }

        Bundle amountDialogInputs = new Bundle(4);
        amountDialogInputs.putString("Title", activity.getString(R.string.enterAmount));
        amountDialogInputs.putString("labelButtonPositive",
                activity.getString(R.string.DocAction_SEND_PRINT_FORM));
        amountDialogInputs.putString("FieldName", activity.getString(R.string.Amount));
        amountDialogInputs.putString("CURRENCY_CODE", AmountTextFormatter.currencySign(Currency.RUB.getCode()));

        DialogUtils.showAmountDialog(activity, amountDialogInputs, (outs, hasResult) -> {
            if (hasResult) {
                String value = AmountFormatter.formatString(outs.getString("Text"));
                double amount = ValueParser.parseLocaleDouble(value, 0.0);
                forwardData(getQRImageFormatName(activity), amount, true);
            }
        }, maxAmount);
    }

    /**
     * Offers two choices, link or QR image. Either choice is forwarded with the document's stored
     * Amount and without putting the amount into the URL.
     */
    private void showSelectForwardFormatDialog() {
        AppCompatActivity activity = ((AppCompatActivity) ((Fragment) context).getActivity());
        if (activity == null) {
            return;
        }

        List<String> formats = new ArrayList<>(2);
        formats.add(getPaymentLinkFormatName(activity));
        formats.add(getQRImageFormatName(activity));

        ActionsDialog<String> dialog = new ActionsDialog<>(activity, formats);
        dialog.setListener(format ->
                forwardData(format, ((CreateQRCodePetition) document).getDouble("Amount"), false));
        dialog.show();
    }

    @Override
    protected void buildActionsList() {
        // The base list has to be built first, because the loop below looks for a DOCUMENT_FORWARD
        // action that it added.
        super.buildActionsList();
        // Outside QR mode the petition is still being prepared: rename, image and
        // forward-with-amount are added, the base forward action is made visible, and a send
        // action is added unless status is 6.
        if (!isQrCodeMode) {
            actions.addAction(new DocAction("RENAME"));
            actions.addAction(new DocAction("QR_IMAGE_SBP"));
            actions.addAction(new DocAction("DOCUMENT_FORWARD_WITH_AMOUNT"));

            DocAction forwardAction = null;
            for (DocAction a : actions.getActions()) {
                if ("DOCUMENT_FORWARD".equals(a.getAction())) {
                    forwardAction = a;
                    break;
                }
            }
            if (forwardAction != null) {
                forwardAction.setHidden(false);
            }
            if (document.getStatus() != 6) {
                actions.addAction(new DocAction(this.isSignRequired ? "SIGN_AND_SEND" : "SEND_NO_SIGN"));
            }
            return;
        }

        String codeType = document.getStringValue("QrcType");
        double amount = ((CreateQRCodePetition) document).getDouble("Amount");
        boolean isStoredImage = "1".equals(document.getStringValue("OrderImage"));
        boolean isAmountSpecified = "1".equals(document.getStringValue("SetAmountAllowed"));

        // Forward-with-amount is offered unless the code is type "01" with no positive amount and
        // SetAmountAllowed is "1". For example, "01", 0 and "1" hide it, while "02" always shows
        // it.
        boolean isOnetime = !"01".equals(codeType) || Double.compare(amount, 0.0) > 0 || !isAmountSpecified;
        if (isOnetime) {
            actions.addAction(new DocAction("DOCUMENT_FORWARD_WITH_AMOUNT"));
        }
        actions.addAction(new DocAction("VIEW_DETAILS"));
        actions.addAction(new DocAction("VERIFY_SIGN"));
        // When OrderImage is "1" the image action is left out.
        if (!isStoredImage) {
            actions.addAction(new DocAction("QR_IMAGE_SBP"));
        }
    }

    @Override
    protected void doAction(String action) {
        switch (action) {
            case "VIEW_DETAILS":
                // An empty or missing bank note is replaced by the localized "no information"
                // text, so the tooltip always has a body.
                String details = document.getStringValue("NoteFromBank");
                if (TextUtils.isEmpty(details)) {
                    details = ((Fragment) context).getContext().getString(R.string.no_information);
                }

                Bundle bundle = new Bundle();
                bundle.putString("Title",
                        ((Fragment) context).getContext().getString(R.string.DialogPaymentDetails));
                DialogUtils.showTooltipWithCallback(
                        ((AppCompatActivity) ((Fragment) context).getActivity()), details, bundle, null);
                break;
            case "RENAME":
            case "QR_IMAGE_SBP":
                launchActionScenario(action);
                break;

            case "DOCUMENT_FORWARD_WITH_AMOUNT":
                showInputAmountDialog();
                break;
            // In QR mode the format dialog replaces the base forward. Otherwise there is no break,
            // so control falls into default and the base handler runs.
            case "DOCUMENT_FORWARD":
                if (isQrCodeMode) {
                    showSelectForwardFormatDialog();
                    break;
                }
            default:
                super.doAction(action);
                break;
        }
    }

    /** Forwards the petition in the format picked in the actions dialog, without an amount. */
    static void selectForwardFormat(CreateQRCodePetitionActionsHandler handler, String format) {
        handler.forwardData(format, ((CreateQRCodePetition) handler.document).getDouble("Amount"), false);
    }
}
