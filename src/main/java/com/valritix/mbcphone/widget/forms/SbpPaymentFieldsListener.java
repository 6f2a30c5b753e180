/*
 * Handles the field events of an SBP payment edit form whose fields live in a RecyclerView
 * adapter. It opens date pickers and dictionaries, writes the chosen values back into named
 * fields, shows or hides fields by signing mode and document type, and checks the amount against a
 * configured limit. Fields are looked up by name through the adapter's map, and each change is
 * pushed back with refreshField or by rebuilding the visible groups. After setup and after most
 * edits it recomputes whether all required data is present and reports this to the
 * FormFillListener, together with whether an account choice switched the signing mode.
 */
package com.valritix.mbcphone.widget.forms;

import app.util.DialogUtils;
import app.util.FieldUtils;
import app.util.ViewTints;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountUtils;
import app.account.AmountFormatter;
import app.account.AmountTextFormatter;
import app.account.DateUtils;
import app.account.ValueParser;

import com.valritix.mbcphone.adapters.DocumentEditFormRVAdapter;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.dialogs.DatePickerFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.Branch;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.FunctionalitySettings;
import com.valritix.mbcphone.structures.LimitMode;
import com.valritix.mbcphone.widget.fields.BaseFieldView;
import com.valritix.mbcphone.widget.fields.DateSelectField;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import formfields.AccountFormField;

import java.util.ArrayList;
import java.util.Arrays;

import listeners.DialogDismissHelper;
import listeners.DictionaryClosedListener;
import listeners.DictionaryListener;
import listeners.FieldEventListener;

public class SbpPaymentFieldsListener implements
        DictionaryClosedListener, FieldEventListener, DictionaryListener {

    private static final String MERCHANT_NAME_TEXT_FIELD_NAME = "MerchantNameText";

    private final RecyclerView recyclerView;

    private final ClientProfile bankData;

    /**
     * True when the session binding for the current customer is single-sign only; in that case
     * isMultiSignMode decides by the chosen account.
     */
    private final boolean isOneSignSchemeOnly;

    private final double maxAmount;
    private final double maxAmountForBackPayment;

    private final String documentType;

    private final FormFillListener formFillListener;

    public SbpPaymentFieldsListener(RecyclerView formFieldsRecyclerView,
                                    ClientProfile bankData,
                                    FormFillListener formFillListener,
                                    String documentType,
                                    Double amountForBackPayment) {
        this.recyclerView = formFieldsRecyclerView;
        this.bankData = bankData;
        this.formFillListener = formFillListener;
        this.documentType = documentType;

        this.isOneSignSchemeOnly = bankData.getSession()
                .getBinding(AccountUtils.getCurrentCustomerId()) == LimitMode.SINGLE_ONLY;

        FunctionalitySettings systemSettings = MBSClient
                .getInstance().getAppServices().getFunctionalitySettings();
        String maxAmountSetting = systemSettings.getSetting("systemFastPay",
                FunctionalitySettings.SettingKey.SBP_MAX_AMOUNT.toString());
        // The limit comes from the systemFastPay functionality setting, with 600000 passed to the
        // parser as the default value.
        maxAmount = ValueParser.parseLocaleDouble(maxAmountSetting, 600000d);

        // The refund cap is supplied by the caller; when it is null, the general limit serves as
        // the cap.
        maxAmountForBackPayment = amountForBackPayment != null ? amountForBackPayment : maxAmount;
    }

    /**
     * Alerts on an amount over the limit but still reports the fill state, which is false in that
     * case because it also runs checkAmount.
     */
    public void onAmountLostFocus() {
        if (!checkAmount()) {
            showInvalidAmountAlert();
        }

        notifyFormFillListener();
    }

    /**
     * The receiver INN depends on the name and surname, so its required flag is recomputed before
     * the fill state is reported.
     */
    public void onReceiverNameOrSurnameChanged() {
        updateReceiverInn();

        notifyFormFillListener();
    }

    /**
     * Every getField call throws for an unknown name, so this must run only once the adapter holds
     * the form's fields; the initial fill state is reported last.
     */
    public void setupForm() {
        setupAccount();

        setupReceiverBank();

        setupAmount();

        setupFullName();

        setupIncomeTypeCode();

        setupReceiverInn();

        setupMerchantName();

        notifyFormFillListener();
    }

    @Override
    public void onCallDatePicker(View fieldView) {
        // When the field has text, it is parsed as milliseconds, with today's start as the
        // fallback, and passed in as the initial date; the field name travels in the arguments so
        // that onSelectDate can find the field again.
        WidgetField field = ((DateSelectField)fieldView).getFormField();

        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(field.getText())) {
            args.putLong("Date", ValueParser.parseLocaleLong(
                    field.getText(), DateUtils.getTodayStart()));
        }
        args.putString("FieldName", field.getName());

        DatePickerFragment dialog = new DatePickerFragment();
        dialog.setArguments(args);
        dialog.setListener(this);
        // Requires the RecyclerView's context to be an AppCompatActivity.
        dialog.show(((AppCompatActivity)recyclerView.getContext()).getSupportFragmentManager(),
                "datePicker");
    }

    @Override
    public void onCallDictionary(View fieldView) {
        WidgetField field = ((BaseFieldView)fieldView).getFormField();

        String dictName = field.getLabel();
        String fieldName = field.getName();

        Bundle args = new Bundle();
        args.putString("DictionaryName", dictName);
        args.putString("FieldName", fieldName);
        // The account dictionary gets filter arguments: the type numbers 0 and 4 under
        // HIDE_BY_TYPE, the RUR and RUB currency codes (the same values setupAccount uses) and an
        // account type name.
        if ("Account".equals(dictName)) {
            ArrayList<Integer> hideByAccountType = new ArrayList<>(Arrays.asList(
                    0,
                    4
            ));
            args.putIntegerArrayList("HIDE_BY_TYPE", hideByAccountType);
            args.putStringArray("CurrenciesCodes", new String[] {"RUR", "RUB"});
            args.putStringArray("ACCOUNTS_TYPES_NAMES", new String[] {"\u0440/\u0441"});
        }
        FieldUtils.openDictionary((AppCompatActivity)recyclerView.getContext(),
                args, this, field);
    }

    @Override
    public void onLostFocus(View fieldView) {
        // Focus loss, change and click events are all forwarded to ViewTints.invokeMethod with
        // this object and a value taken from the field model.
        ViewTints.invokeMethod(this, ((BaseFieldView)fieldView).getFormField().getDataSource());
    }

    @Override
    public void onChange(View fieldView) {
        ViewTints.invokeMethod(this, ((BaseFieldView)fieldView).getFormField().getChangeHandler());
    }

    @Override
    public void onClick(View fieldView) {
        ViewTints.invokeMethod(this, ((BaseFieldView)fieldView).getFormField().getClickAction());
    }

    @Override
    public void onSelectDate(Bundle dateBundle) {
        String fieldName = dateBundle.getString("FieldName");
        long dateTime = dateBundle.getLong("Date");
        WidgetField dateField = getField(fieldName);
        // The picked date is stored as the decimal string of its milliseconds, the same form that
        // onCallDatePicker parses back.
        dateField.setText(String.valueOf(dateTime));
        notifyFieldChanged(dateField);
    }

    @Override
    public void onDictionaryClosed(Bundle dictionaryBundle) {
        String fieldName = dictionaryBundle.getString("FieldName");

        // The field is looked up before the branch, so an unknown field name throws even for a
        // dictionary item result.
        WidgetField field = getField(fieldName);

        // A chosen item is routed through dictionaryCallback, while a free-text result is written
        // directly; in both cases the field is refreshed afterwards.
        if (dictionaryBundle.containsKey("DictionaryItemData")) {
            onDictionaryItemChosen(dictionaryBundle);
        } else if (dictionaryBundle.containsKey("Text")) {
            field.setText(dictionaryBundle.getString("Text"));
        }

        notifyFieldChanged(field);
    }

    @Override
    public void onDictionaryDismissed(Bundle dictionaryBundle) {
        DialogDismissHelper.dismiss(this, dictionaryBundle);
    }

    @Override
    public void updateDocumentNumber(String uid) { }

    @Override
    public boolean checkControls() {
        return true;
    }

    public void notifyFormFillListener() {
        notifyFormFillListener(false);
    }

    /*Служебные*/
    private void notifyFormFillListener(boolean isCustomerChanged) {
        // Without a listener, the required-data check is not run at all.
        if (formFillListener != null) {
            boolean allRequiredFieldsFilled = checkAllRequiredDataFilled();
            formFillListener.onFormFillStateChanged(allRequiredFieldsFilled, isCustomerChanged);
        }
    }

    private void dictionaryCallback(String dictionaryName, String fieldName,
                                    ContentValues cv) {
        // Incomplete results are ignored; onDictionaryItemChosen defaults a missing dictionary
        // name to the empty string, so such a result stops here.
        if (cv == null || TextUtils.isEmpty(fieldName) ||
                TextUtils.isEmpty(dictionaryName)) {
            return;
        }

        WidgetField dictionaryField = getField(fieldName);
        switch (dictionaryName) {
            case "Account":
                // The signing mode is captured before the account fields change, because
                // isMultiSignMode reads the PayerAccount text.
                boolean isOldMultiSignMode = isMultiSignMode();

                // The value is parsed with -1 as the fallback, and any negative id leaves the form
                // untouched.
                int accountId = ValueParser.parseLocaleInt(
                        cv.getAsString("Value"), -1);
                if (accountId < 0) {
                    return;
                }

                FieldUtils.fillAccountFields((AccountFormField)dictionaryField, accountId, false);

                Account sourceAccount = bankData.getAccountById(accountId);

                // The payer bank record id and BIC are taken from the branch linked to the
                // account's branches-customers id.
                Branch branch = bankData.getCardLink(sourceAccount.getBranchesCustomersId()).getBranch();
                getField("BranchBankRecordID").setText(branch.getBankRecordId());
                getField("PayerBankBIC").setText(branch.getBic());

                // When the new account flips the signing mode, the name fields are shown or hidden
                // and cleared, the INN is re-evaluated and refreshed, and the flip reaches the
                // listener as isCustomerChanged.
                boolean signModeChanged = false;
                if (isOldMultiSignMode != isMultiSignMode()) {
                    signModeChanged = true;
                }

                if (signModeChanged) {
                    setupFullName();
                    updateReceiverNameFields(null);
                    setupReceiverInn();
                    notifyFieldChanged(getField("ReceiverINN"));
                }

                notifyFormFillListener(signModeChanged);
                break;
            case "IncomeType":
                dictionaryField.setText(cv.getAsString("Code"));
                break;
            // The bank name goes into the chosen field, and the member id and BIC go into their
            // own fields; setupReceiverBank then shows the BIC as the title of the bank name
            // field.
            case "BanksSbp":
                String memberId = cv.getAsString("MemberId");
                String memberName = cv.getAsString("Name");
                String memberBIC = cv.getAsString("Bic");

                dictionaryField.setText(memberName);

                getField("ReceiverSbpBankMemberID").setText(memberId);
                getField("ReceiverSbpBankBIC").setText(memberBIC);

                setupReceiverBank();

                notifyFormFillListener();
                break;
            // MerchantName holds the custom name and MerchantRegName the legal name;
            // setupMerchantName then shows the custom name, or the legal name when the custom one
            // is empty. Unlike the other branches, this one does not report the fill state.
            case "TSP":
                String bankRecordId = cv.getAsString("BankRecordID");
                String legalName = cv.getAsString("Name");
                String customName = cv.getAsString("CustomName");


                getField("MerchantId").setText(bankRecordId);
                getField("MerchantName").setText(customName);
                getField("MerchantRegName").setText(legalName);

                setupMerchantName();
                break;
            // The phone number always fills the field, but the contact name prefills the receiver
            // name fields only in multi-sign mode, where those fields are shown.
            case "SystemContacts":
                String phoneNumber = cv.getAsString("PHONE_NUMBER");
                String fullName = cv.getAsString("Name");

                dictionaryField.setText(phoneNumber);
                if (isMultiSignMode()) {
                    updateReceiverNameFields(fullName);
                    updateReceiverInn();
                }

                notifyFormFillListener();
                break;
        }
    }

    private void onDictionaryItemChosen(Bundle dictionaryBundle) {
        String dictionaryName = dictionaryBundle.getString("DictionaryName", "");
        String fieldName = dictionaryBundle.getString("FieldName");

        ContentValues cv =
                dictionaryBundle.getParcelable("DictionaryItemData");
        dictionaryCallback(dictionaryName, fieldName, cv);
    }

    /**
     * PayerAccount is shown only when the customer has more than one account matching these
     * currencies and types; with zero or one there is nothing to choose.
     */
    private void setupAccount() {
        String[] currCodeSet = new String[] {"RUR", "RUB"};
        int[] accountTypeSet =
                new int[] {0,
                        4};
        int accountsCount = bankData.filterAccounts(
                getField("CustomerBankRecordID").getText(), currCodeSet, accountTypeSet).size();

        boolean isViewVisible = accountsCount > 1;

        getField("PayerAccount").setVisible(isViewVisible);
    }

    /**
     * The INN label follows the signing mode, and the groups are rebuilt before updateReceiverInn,
     * which branches on that visibility.
     */
    private void setupReceiverInn() {
        getField("ReceiverINN").setLabelVisible(isMultiSignMode());
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).rebuildVisibleGroups();

        updateReceiverInn();
    }

    private void setupMerchantName() {
        String merchantName = getField("MerchantName").getText();
        if (TextUtils.isEmpty(merchantName)) {
            merchantName = getField("MerchantRegName").getText();
        }

        getField(MERCHANT_NAME_TEXT_FIELD_NAME).setText(merchantName);
    }

    /**
     * The receiver bank BIC is shown as the title of the bank name field.
     */
    private void setupReceiverBank() {
        String bankBIC = getField("ReceiverSbpBankBIC").getText();

        WidgetField receiverBankNameField = getField("ReceiverSbpBankName");

        receiverBankNameField.setTitle(bankBIC);
    }

    /**
     * The income code is shown only for the plain SystemFastPay type.
     */
    private void setupIncomeTypeCode() {
        boolean isVisible = "SystemFastPay".equals(documentType);
        getField("IncomeCode").setLabelVisible(isVisible);

        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).rebuildVisibleGroups();
    }

    /**
     * Only refunds get a title showing the cap, as the formatted amount followed by the currency
     * sign, or by the raw currency code when no sign is known.
     */
    private void setupAmount() {
        if ("SystemFastPayBack".equals(documentType)) {
            String formattedAmount = AmountFormatter.formatWithPrefix(maxAmountForBackPayment, null);
            String currCode = getField("CurrCode").getText();
            String currencySign = AmountTextFormatter.currencySign(currCode);

            formattedAmount = String.format("%s %s", formattedAmount,
                    !TextUtils.isEmpty(currencySign) ? currencySign : currCode);

            String hintText = recyclerView.getContext().getString(
                    R.string.maxAmountForRefundTmpl, formattedAmount);
            getField("Amount").setTitle(hintText);
        }
    }

    /**
     * The three receiver name fields are shown only in multi-sign mode.
     */
    private void setupFullName() {
        getField("ReceiverName").setLabelVisible(isMultiSignMode());
        getField("ReceiverMiddleName").setLabelVisible(isMultiSignMode());
        getField("ReceiverSurname").setLabelVisible(isMultiSignMode());

        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).rebuildVisibleGroups();
    }

    /**
     * Required: a payer account, a receiver id, a positive amount within the limit, and a receiver
     * bank. In multi-sign mode the name must have both name and surname set (the middle name is
     * optional) or be left entirely empty; for example, a middle name alone fails.
     */
    private boolean checkAllRequiredDataFilled() {
        WidgetField payerAccountField = getField("PayerAccount");
        WidgetField receiverAccountField = getField("ReceiverID");

        double amount = ValueParser.parseLocaleDouble(getField("Amount").getText(), 0.0);
        WidgetField receiverBankField = getField("ReceiverSbpBankName");

        boolean allRequiredFieldsFilled =
                !TextUtils.isEmpty(payerAccountField.getText()) &&
                        !TextUtils.isEmpty(receiverAccountField.getText()) &&
                        Double.compare(amount, 0) > 0 &&
                        checkAmount() &&
                        !TextUtils.isEmpty(receiverBankField.getText());

        if (allRequiredFieldsFilled && isMultiSignMode()) {
            WidgetField receiverNameField = getField("ReceiverName");
            WidgetField receiverMidNameField = getField("ReceiverMiddleName");
            WidgetField receiverSurnameField = getField("ReceiverSurname");
            String receiverName = receiverNameField.getText();
            String receiverMidName = receiverMidNameField.getText();
            String receiverSurname = receiverSurnameField.getText();

            allRequiredFieldsFilled =
                    (!TextUtils.isEmpty(receiverName) &&
                            !TextUtils.isEmpty(receiverSurname)) ||
                            (TextUtils.isEmpty(receiverName) &&
                                    TextUtils.isEmpty(receiverMidName) &&
                                    TextUtils.isEmpty(receiverSurname));
        }

        return allRequiredFieldsFilled;
    }

    private boolean checkAmount() {
        double amount = ValueParser.parseLocaleDouble(getField("Amount").getText(), 0.0);

        // For a refund whose cap is below the general limit, the amount may equal the cap;
        // otherwise it must be strictly below the general limit. For example, with limit 600000
        // and cap 1500, 1500 passes and 1500.01 fails; with no lower cap, 600000 fails and
        // 599999.99 passes.
        return "SystemFastPayBack".equals(documentType) && Double.compare(maxAmountForBackPayment, maxAmount) < 0 ?
                Double.compare(amount, maxAmountForBackPayment) <= 0 :
                Double.compare(amount, maxAmount) < 0;
    }

    private void showInvalidAmountAlert() {
        // Uses the same condition as checkAmount, so the message names the bound that was actually
        // applied.
        String alertMessage = "SystemFastPayBack".equals(documentType) && Double.compare(maxAmountForBackPayment, maxAmount) < 0 ?
                recyclerView.getContext().getString(R.string.warningNeedAmountSmallerOrEqualThenTmpl, maxAmountForBackPayment) :
                recyclerView.getContext().getString(R.string.warningNeedAmountSmallerThenTmpl, maxAmount);

        DialogUtils.showAlertText(recyclerView.getContext(), alertMessage);
    }

    private void updateReceiverInn() {
        WidgetField receiverInnField = getField("ReceiverINN");

        // While the INN is shown, it is required exactly when both name and surname are filled,
        // and its text is cleared otherwise; while hidden, it is always cleared.
        if (receiverInnField.isLabelVisible()) {
            boolean receiverInnHasRequiredFlag = receiverInnField.isRequired();

            WidgetField receiverNameField = getField("ReceiverSurname");
            String receiverSurname = receiverNameField.getText();
            receiverNameField = getField("ReceiverName");
            String receiverName = receiverNameField.getText();

            boolean needReceiverInnFlag = !TextUtils.isEmpty(receiverSurname) && !TextUtils.isEmpty(receiverName);

            receiverInnField.setRequired(needReceiverInnFlag);
            if (!needReceiverInnFlag) {
                receiverInnField.setText("");
            }

            // The field is refreshed when the new required flag differs from isRequired() as read
            // before setRequired, or when its text was cleared.
            if (receiverInnHasRequiredFlag != needReceiverInnFlag || !needReceiverInnFlag) {
                notifyFieldChanged(receiverInnField);
            }
        } else {
            receiverInnField.setText("");
        }
    }

    /**
     * Without the single-only binding every account counts as multi-sign; with it, the chosen
     * account decides, and finding no matching account also counts as multi-sign.
     */
    private boolean isMultiSignMode() {
        if (!isOneSignSchemeOnly) {
            return true;
        }

        String payerAccountNumber = getField("PayerAccount").getText();
        String customerBankRecordId = getField("CustomerBankRecordID").getText();
        Account payerAccount = bankData.findAccountOf(
                payerAccountNumber, customerBankRecordId);

        return payerAccount == null || payerAccount.hasAccept();
    }

    /**
     * Splits a contact name at its first space after trimming: "Ann Lee Smith" gives name "Ann"
     * and surname "Lee Smith", and a single word becomes the name only. A null or empty input
     * clears the name and surname, and the middle name is cleared every time.
     */
    private void updateReceiverNameFields(String fullName) {
        WidgetField receiverNameField = getField("ReceiverName");
        WidgetField receiverMidNameField = getField("ReceiverMiddleName");
        WidgetField receiverSurnameField = getField("ReceiverSurname");

        String name = "";
        String surname = "";
        if (!TextUtils.isEmpty(fullName)) {
            fullName = fullName.trim();
            int spaceIndex = fullName.indexOf(" ");
            if (spaceIndex > 0) {
                name = fullName.substring(0, spaceIndex);
                surname = fullName.substring(spaceIndex + 1);
            } else {
                name = fullName;
            }
        }

        receiverNameField.setText(name);
        receiverMidNameField.setText("");
        receiverSurnameField.setText(surname);

        notifyFieldChanged(receiverNameField);
        notifyFieldChanged(receiverMidNameField);
        notifyFieldChanged(receiverSurnameField);
    }


    /**
     * Every lookup goes through the adapter's name map, and a missing name throws instead of
     * returning null, so the form layout must contain each name used in this class.
     */
    private WidgetField getField(String fieldName) {
        WidgetField field = ((DocumentEditFormRVAdapter)recyclerView.getAdapter())
                .getFieldsByKey().get(fieldName);
        if (field == null) {
            throw new IllegalArgumentException("Not found form field: " + fieldName);
        }

        return field;
    }

    private void notifyFieldChanged(WidgetField field) {
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(field);
    }

    /*Interfaces*/
    interface FormFillListener {
        /**
         * isCustomerChanged is true only when an account choice flipped the signing mode.
         */
        void onFormFillStateChanged(boolean isAllRequiredFieldsFilled, boolean isCustomerChanged);
    }
}
