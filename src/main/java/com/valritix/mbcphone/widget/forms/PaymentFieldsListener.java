/*
 * Keeps a payment-order form consistent as the user edits it, reading and writing field text
 * through the adapter's name-to-field map and then refreshing the affected rows. Form metadata
 * stores handler method names (change handler, click action, data source, confirm method name),
 * and onChange, onClick, onLostFocus and onConfirmDialogResult call them by name through
 * ViewTints.invokeMethod, so many public methods here are reached only through those strings.
 * Semicolon-separated server settings, loaded once in the constructor, become prefix or value sets
 * that decide whether the payer name, payer KPP, payer INN and operation code are editable,
 * required or shown. NDS amount and percent, the ground text, tax period parts, receiver bank and
 * corr account, contractor notification and template name are kept in step. The saved* fields hold
 * the last accepted values, so lost-focus handlers can tell a real edit from a plain focus change.
 */
package com.valritix.mbcphone.widget.forms;

import app.util.DialogUtils;
import app.util.FieldUtils;
import app.util.TrafficLightHelper;
import app.util.ViewTints;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountUtils;
import app.account.AmountFormatter;
import app.account.DateUtils;
import app.account.PaymentFormatUtils;
import app.account.ValueParser;

import com.valritix.mbcphone.activities.ZHKUPaymentFormActivity;
import com.valritix.mbcphone.adapters.DocumentEditFormRVAdapter;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.dialogs.DatePickerFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.BaseDictionaryData;
import com.valritix.mbcphone.structures.Branch;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.CorrAccount;
import com.valritix.mbcphone.structures.CustomerAddress;
import com.valritix.mbcphone.structures.FeatureSettings;
import com.valritix.mbcphone.structures.FieldType;
import com.valritix.mbcphone.structures.FilterStatement;
import com.valritix.mbcphone.structures.FunctionalitySettings;
import com.valritix.mbcphone.structures.NDSCalculationType;
import com.valritix.mbcphone.structures.PaySendType;
import com.valritix.mbcphone.structures.RemoteCorresp;
import com.valritix.mbcphone.view.Keyboard;
import com.valritix.mbcphone.widget.fields.BaseFieldView;
import com.valritix.mbcphone.widget.fields.DateSelectField;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import formfields.AccountFormField;
import listeners.ConfirmDialogResultListener;
import app.callbacks.ControllerProvider;
import listeners.DictionaryClosedListener;
import listeners.DictionaryListener;
import listeners.FieldEventListener;
import z0.FormAdapter;

/**
 * Implements four listener interfaces so one instance can serve as the callback for dictionaries,
 * date pickers and confirm dialogs. It keeps no copy of field values; methods that touch fields
 * fetch the adapter's map on every call. That adapter is cast both to FormAdapter and to
 * DocumentEditFormRVAdapter, so it must be both.
 */
public class PaymentFieldsListener implements DictionaryClosedListener, ConfirmDialogResultListener, FieldEventListener, DictionaryListener {

    /**
     * These strings are the keys of the adapter's name-to-field map, so each must equal a field
     * name the form defines. Most callers call a method on the looked-up field at once, so a key
     * the form lacks fails at that call.
     */
    private static final String NDS_SYSTEM_NAME_FIELD_NAME = "NDSSystemName";
    private static final String SEND_TYPE_CODE_FIELD_NAME = "SendTypeCode";
    private static final String SEND_TYPE_FIELD_NAME = "SendType";
    private static final String IS_URGENT_FIELD_NAME = "IsUrgent";
    private static final String INCOME_TYPE_CODE_FIELD_NAME = "IncomeTypeCode";
    private static final String CUSTOMS_OFFICE_CODE_FIELD_NAME = "CustomsOfficeCode";
    private static final String TAX_PERIOD_PARAM3_FIELD_NAME = "TaxPeriodParam3";
    private static final String TAX_PERIOD_PARAM2_FIELD_NAME = "TaxPeriodParam2";
    private static final String TAX_PERIOD_PARAM1_FIELD_NAME = "TaxPeriodParam1";
    private static final String TAX_PERIOD_DATE_FIELD_NAME = "TaxPeriodDate";
    private static final String TAX_PERIOD_MONTH_FIELD_NAME = "TaxPeriodMonth";
    private static final String TAX_PERIOD_QUARTER_FIELD_NAME = "TaxPeriodQuarter";
    private static final String TAX_PERIOD_HALF_YEAR_FIELD_NAME = "TaxPeriodHalfYear";
    private static final String TAX_PERIOD_YEAR_FIELD_NAME = "TaxPeriodYear";
    private static final String DOC_DATE_PARAM3_FIELD_NAME = "DocDateParam3";
    private static final String DOC_DATE_PARAM2_FIELD_NAME = "DocDateParam2";
    private static final String DOC_DATE_PARAM1_FIELD_NAME = "DocDateParam1";
    private static final String DOC_DATE_PARAM_FIELD_NAME = "DocDateParam";
    private static final String NDS_FIELD_NAME = "NDS";
    private static final String NDS_PERCENT_FIELD_NAME = "NDSPercent";
    private static final String NDS_CALCULATION_TYPE_FIELD_NAME = "NDSCalculationType";
    private static final String NDS_RULE_FIELD_NAME = "NDSRule";
    private static final String NDS_TEMPLATE_FIELD_NAME = "NDSTemplate";
    private static final String PAY_GRND_PARAM_FIELD_NAME = "PayGrndParam";
    private static final String STAT1256_FIELD_NAME = "Stat1256";
    private static final String PAY_TYPE_PARAM_FIELD_NAME = "PayTypeParam";
    private static final String TAX_PAY_TYPE_FIELD_NAME = "TaxPayType";
    private static final String CBC_CODE_FIELD_NAME = "CBCcode";
    private static final String BRANCH_BANK_RECORD_ID_FIELD_NAME = "BranchBankRecordID";
    private static final String BRANCH_ID_FIELD_NAME = "Branch_ID";
    private static final String RECEIVER_CORR_ACCOUNT_FIELD_NAME = "ReceiverCorrAccount";
    private static final String RECEIVER_BIC_FIELD_NAME = "ReceiverBIC";
    private static final String RECEIVER_PLACE_FIELD_NAME = "ReceiverPlace";
    private static final String RECEIVER_PLACE_TYPE_FIELD_NAME = "ReceiverPlaceType";
    private static final String RECEIVER_BANK_NAME_FIELD_NAME = "ReceiverBankName";
    private static final String RECEIVER_BANK_TYPE_FIELD_NAME = "ReceiverBankType";
    private static final String RECEIVER_ACCOUNT_ID_FIELD_NAME = "ReceiverAccountId";
    private static final String PAYER_CORR_ACCOUNT_FIELD_NAME = "PayerCorrAccount";
    private static final String PAYER_PLACE_TYPE_FIELD_NAME = "PayerPlaceType";
    private static final String PAYER_PLACE_FIELD_NAME = "PayerPlace";
    private static final String PAYER_BANK_NAME_FIELD_NAME = "PayerBankName";
    private static final String PAYER_BANK_TYPE_FIELD_NAME = "PayerBankType";
    private static final String AMOUNT_FIELD_NAME = "Amount";
    private static final String TAX_PERIOD_CODE_FIELD_NAME = "TaxPeriodCode";
    private static final String TAX_PERIOD_PARAM_DICT_FIELD_NAME = "TaxPeriodParamDict";
    private static final String RECEIVER_INN_FIELD_NAME = "ReceiverINN";
    private static final String RECEIVER_KPP_FIELD_NAME = "ReceiverKPP";
    private static final String OPER_CODE_FIELD_NAME = "OperCode";
    private static final String DOCUMENT_DATE_FIELD_NAME = "DocumentDate";
    private static final String DOCUMENT_NUMBER_FIELD_NAME = "DocumentNumber";
    private static final String CONTRACTOR_EMAIL_FIELD_NAME = "Email";
    private static final String CONTRACTOR_PHONE_FIELD_NAME = "Phone";
    private static final String DO_NOTIFY_CONTRACTOR_FIELD_NAME = "DoNotifyContractor";
    private static final String PAYER_NAME_FIELD_NAME = "Payer";
    private static final String PAYER_BIC_FIELD_NAME = "PayerBIC";
    private static final String PAYER_KPP_FIELD_NAME = "PayerKPP";
    private static final String PAYER_INN_FIELD_NAME = "PayerINN";
    private static final String PAYER_ACCOUNT_ID_FIELD_NAME = "PayerAccountId";
    private static final String PAYER_ACCOUNT_FIELD_NAME = "PayerAccount";
    private static final String TEMPLATE_NAME_FIELD_NAME = "TemplateName";
    private static final String ADD_AS_TEMPLATE_FIELD_NAME = "SaveTemplate";
    private static final String RECEIVER_PROPERTY_TYPE_FIELD_NAME = "ReceiverPropertyType";
    private static final String RECEIVER_FIELD_NAME = "Receiver";
    private static final String RECEIVER_ACCOUNT_FIELD_NAME = "ReceiverAccount";
    private static final String PAYMENT_TYPE_FIELD_NAME = "PaymentType";
    private static final String PAYMENT_URGENT_FIELD_NAME = "PaymentUrgent";
    private static final String RESERV_23_FIELD_NAME = "Reserv23";
    private static final String TRAFFIC_LIGHT_REPORT_FIELD_NAME = "TrafficLightReport";
    private static final String GROUND_FIELD_NAME = "Ground";
    /**
     * setupPayer writes this KPP for a payer whose account matches an IE mask on a payment of type
     * 3, unless Stat1256 is in the configured list and a KPP is already entered; the next constant
     * is written for the other payment types.
     */
    public static final String PAYER_KPP_IE_BUDGET_DEFAULT_VALUE = "0";
    public static final String PAYER_KPP_IE_CONTRACTOR_DEFAULT_VALUE = "";
    /**
     * Matches an optional newline, then В or в, whitespace, the word том and whitespace, then any
     * text through НДС and the rest of that line; the dot does not cross a newline, so the match
     * ends at the line end. buildGround uses it to find the NDS sentence to replace.
     */
    private static final String NDS_STRING_REGEX = "(\\n([Вв])\\sтом\\s|([Вв])\\sтом\\s).*НДС(.*р\\.|.*%|.*)";
    /**
     * Used instead of the pattern above when the ground contains the without-NDS resource text; it
     * matches НДС, preceded by a newline, whitespace or nothing, followed by the literal " не
     * облагается".
     */
    private static final String NDSALT_STRING_REGEX = "(\\nНДС|\\sНДС|НДС) не облагается";

    /**
     * Baselines written by saveNDS at the end of every calcNDSAndFillFields run; onNDSLostFocus
     * and onNDSPercentLostFocus recalculate only when the field text parses to a different number.
     */
    private double savedNDSPercent;
    private double savedNDS;
    /**
     * Last template name that came from the code rather than from typing; onTemplateNameLostFocus
     * calls equals on it, so setupTemplateName or onReceiverNameChange must have run first.
     */
    private String savedTemplateName;
    /**
     * Starts as null, so the first isReceiverINNChanged check reports a change for any text,
     * including an empty one.
     */
    private String savedReceiverINN;
    /**
     * Set to the BIC in use before a RemoteCorresp item overwrites it, and set to null after a
     * BankRu choice; onReceiverBicChange picks its branch from this value.
     */
    private String oldReceiverBicValue;
    /**
     * Payer INN supplied from outside; setupPayerINN puts it back whenever the Stat1256 value does
     * not permit editing the INN.
     */
    private String originalPayerINN;

    private RecyclerView recyclerView;
    private ClientProfile bankData;
    /**
     * In the Account dictionary case this becomes the hide-currency flag, but only for payment
     * type 1; other payment types pass false.
     */
    private boolean areDifferentBICsAvailable;
    /**
     * Both flags come from one setting string in the constructor; they decide which contractor
     * inputs are shown, required and checked.
     */
    private boolean isContractorEmailAvailable;
    private boolean isContractorPhoneAvailable;
    /**
     * Either item may be null; onIsUrgentChange falls back to an empty description, or an empty
     * code for the default item.
     */
    private PaySendType urgentlySendTypeDictItem;
    private PaySendType defaultSendTypeDictItem;
    private List<String> jurTypeAddresses;
    private List<String> ieTypeAddresses;
    /**
     * After the constructor these sets are never null: each is a HashSet of the split values or
     * the immutable empty set, so the checks can test isEmpty without a null guard.
     */
    private Set<String> masksAccountsBanksNonResidents;
    private Set<String> masksAccountsIE;
    private Set<String> masksAccountsPayerBankCorresp;
    private Set<String> nonResidentsPrefixes;
    private Set<String> statusIndicators;
    private Set<String> taxPayerStatuses;
    private Set<String> masksAccountsBudgetPayments;
    private final FunctionalitySettings functionalitySettings;
    /**
     * True at construction and after a RemoteCorresp choice, false after a BankRu choice; read
     * only by onReceiverBicChange when oldReceiverBicValue is null, to choose between the
     * remote-corresp lookup and the plain default corr account check.
     */
    private boolean isNeedCheckRemoteCorrespCorrAccount;
    /**
     * True from the moment the too-big-NDS tooltip is shown until its listener has reset the NDS;
     * the public getter exposes it.
     */
    private boolean isNDSMessageDialogShowing;

    /**
     * The RecyclerView must have a FormAdapter set before any handler runs, and its context must
     * be an AppCompatActivity that is also a ControllerProvider, as the casts in the handlers
     * require.
     */
    public PaymentFieldsListener(RecyclerView recyclerView, ClientProfile bankData, boolean areDifferentBICsAvailable) {
        super();
        this.recyclerView = recyclerView;
        this.bankData = bankData;
        this.areDifferentBICsAvailable = areDifferentBICsAvailable;
        // Read before the init calls and kept for the object's lifetime; the Law settings behind
        // 732P, 5286U and 383P are read from it on demand.
        functionalitySettings = MBSClient.getInstance().getAppServices().getFunctionalitySettings();
        initNonResidentPrefixes();
        initMasksAccountsBanksNonResidents();
        initMasksAccountsIE();
        initMasksAccountsPayerBankCorresp();
        initMasksAccountsBudgetPayments();
        initStatusIndicators();
        initJurTypeAddresses();
        initIETypeAddresses();
        initTaxPayerStatus();

        // Substring test on the raw setting: a value containing both "email" and "phone" enables
        // both inputs, and a null setting disables both.
        String contractorNotificationSetting = functionalitySettings.getSetting("PaymentOrder",
                FunctionalitySettings.SettingKey.PAYMENT_ORDER_CONTRACTOR_NOTIFICATION_METHOD.toString());
        this.isContractorEmailAvailable = contractorNotificationSetting != null
                && contractorNotificationSetting.contains("email");
        this.isContractorPhoneAvailable = contractorNotificationSetting != null
                && contractorNotificationSetting.contains("phone");
        // The urgent item is looked up in the foreground state by code "4", which onIsUrgentChange
        // also writes as the urgent send type code; the default item comes from PaymentFormatUtils
        // by code "1".
        this.urgentlySendTypeDictItem = MBSClient.getInstance().getForegroundState().getPaySendTypeByCode("4");
        this.defaultSendTypeDictItem = PaymentFormatUtils.getPaySendType("1");
        this.isNeedCheckRemoteCorrespCorrAccount = true;
    }

    /**
     * Returns oldGround with its NDS sentence replaced by rawText, or with rawText inserted when
     * no sentence is found. The regex choice depends on whether the ground already contains the
     * without-NDS resource text, so switching between the two kinds of text can leave the other
     * kind untouched. oldGround must not be null.
     */
    private String buildGround(String oldGround, String rawText) {
        String ndsRegex;
        // The resource string is loaded from the RecyclerView's context on each call, so the check
        // follows the current locale.
        if (oldGround.contains(recyclerView.getContext().getString(R.string.payment_ground_without_nds)))
            ndsRegex = NDSALT_STRING_REGEX;
        else
            ndsRegex = NDS_STRING_REGEX;

        StringBuilder builder;
        int start;
        Matcher matcher = Pattern.compile(ndsRegex).matcher(oldGround);
        // A ground containing "\n<" and ending with ">" carries a trailing block that must stay
        // last; new NDS text goes just before that block.
        if (oldGround.contains("\n<") && oldGround.endsWith(">")) {
            // With the block present, every NDS match is replaced in place; rawText acts as a
            // regex replacement string here.
            if (matcher.find())
                return oldGround.replaceAll(ndsRegex, rawText);
            builder = new StringBuilder(oldGround);
            // indexOf finds the first "\n<", so with two blocks the text lands before the earlier
            // one.
            start = builder.indexOf("\n<");
        } else {
            // start is taken from the original string; the removal below deletes only text at or
            // after the first match, so characters before start stay put and the index stays
            // valid. Example: "Rent" with no match gives start 4 and the result "Rent" followed by
            // rawText.
            if (matcher.find()) start = matcher.start();
            else start = oldGround.length();
            // replaceAll resets the matcher before scanning, so the earlier find does not cause a
            // match to be skipped.
            builder = new StringBuilder(matcher.replaceAll(""));
        }

        // When the old sentence began at index 4, the new text takes its place at 4, which keeps
        // the NDS line where it was.
        builder.insert(start, rawText);

        return builder.toString();
    }

    /**
     * Returns the NDS amount for a calculation type. Type 1 takes the share already inside the
     * amount: with amount 120 and 20 percent, 120 * 20 / 120 = 20. Type 0 does the same unless the
     * NDS field just lost focus, in which case the typed NDS is used and the percent ignored.
     * Every other type, such as 3, yields 0.
     */
    private double calcNDS(int type, double ndsPercent, double amount, boolean isNdsLostFocus) {
        double ndsValue = 0;
        switch (type) {
            // Type 1 ignores isNdsLostFocus and always derives the amount from the percent.
            case 1: {
                ndsValue = amount * ndsPercent / (100.0 + ndsPercent);
                break;
            }
            // Type 0 is the manual mode that the NDS and percent lost-focus handlers switch to.
            case 0: {
                final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
                // An empty or unparsable NDS field reads as 0 because of the default passed to
                // asDouble.
                if (isNdsLostFocus) {
                    ndsValue = ValueParser.asDouble(fields.get(NDS_FIELD_NAME).getText(), 0d);
                } else {
                    ndsValue = amount * ndsPercent / (100.0 + ndsPercent);
                }
                break;
            }
        }
        return ndsValue;
    }

    /**
     * Keeps the receiver corr account when the user session knows that account number; otherwise
     * it falls back to the default corr account from the CorrAccounts dictionary, or to an empty
     * string when none is found. Then hands over to setupReceiverCorrAccount for label and fill-in
     * logic.
     */
    private void checkCurrentCorrAccount() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        final String bic = fields.get(RECEIVER_BIC_FIELD_NAME).getText();
        final String defaultCorrAccount;
        List<FilterStatement.Statement> filter = new ArrayList<>();
        // With an empty BIC the query uses only IsDefault=1, so the first default corr account of
        // any bank can be chosen.
        if (!TextUtils.isEmpty(bic)) filter.add(new FilterStatement.Statement("BIC", bic));
        filter.add(new FilterStatement.Statement("IsDefault", "1"));
        List<? extends BaseDictionaryData> corrAccounts = MBSClient.getInstance().getForegroundState().queryDictionary(bankData, "CorrAccounts", filter);
        // Only the first result is used; the order comes from queryDictionary.
        if (corrAccounts != null && corrAccounts.size() > 0) {
            defaultCorrAccount = ((CorrAccount) corrAccounts.get(0)).getAccountNumber();
        } else {
            defaultCorrAccount = "";
        }
        final WidgetField corrAccField = fields.get(RECEIVER_CORR_ACCOUNT_FIELD_NAME);
        // An empty corr account text is checked like any other number, so unless the session
        // reports it as known it is replaced with the default.
        final boolean value = MBSClient.getInstance().getUserSession().hasAccountNumber("CorrAccounts", corrAccField.getText());
        fields.get(RECEIVER_CORR_ACCOUNT_FIELD_NAME).setText(value ? corrAccField.getText() : defaultCorrAccount);
        setupReceiverCorrAccount();
    }

    /**
     * Sends the receiver INN to the controller for checking when it has 10 or 12 characters; other
     * lengths and empty text send nothing. The counterpart-data request needs the traffic light to
     * be usable, while the remote-corresp check is requested whenever the length test passes.
     */
    private void checkReceiverByINN() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        final String newReceiverINN = fields.get(RECEIVER_INN_FIELD_NAME).getText();
        if (TextUtils.isEmpty(newReceiverINN))
            return;
        // The same 10-or-12 length rule is used by requestLinkRemoteCorresp.
        if (newReceiverINN.length() != 10 && newReceiverINN.length() != 12) return;

        // The context must be a ControllerProvider whose controller is a
        // PaymentEditFormController, or the cast fails.
        if (TrafficLightHelper.canUseTrafficLight())
            ((PaymentEditFormController) ((ControllerProvider) recyclerView.getContext()).getController())
                    .requestCounterpartData(newReceiverINN);
        ((PaymentEditFormController) ((ControllerProvider) recyclerView.getContext()).getController())
                .requestCheckRemoteCorresp(newReceiverINN);
    }

    /**
     * Runs only for users with traffic light access and only when the INN text differs from
     * savedReceiverINN, so leaving the INN field without editing it sends nothing.
     */
    private void checkReceiverINNIfNeeded() {
        if (!TrafficLightHelper.hasTrafficLightAccess()) return;

        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        // The old report is cleared and both the report and the INN field are hidden;
        // setTrafficLight makes the INN field visible again and sets the report from the answer.
        if (isReceiverINNChanged()) {
            fields.get(TRAFFIC_LIGHT_REPORT_FIELD_NAME).setColorKey("");
            fields.get(TRAFFIC_LIGHT_REPORT_FIELD_NAME).setText("");
            fields.get(TRAFFIC_LIGHT_REPORT_FIELD_NAME).setLabelVisible(false);
            fields.get(TRAFFIC_LIGHT_REPORT_FIELD_NAME).setVisible(false);
            // Saving before the request means a second lost focus with the same INN does not
            // repeat it.
            fields.get(RECEIVER_INN_FIELD_NAME).setVisible(false);
            saveReceiverINN();
            // An emptied INN is saved as the new baseline but is not sent.
            if (savedReceiverINN.length() > 0)
                checkReceiverByINN();
            ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fields.get(TRAFFIC_LIGHT_REPORT_FIELD_NAME));
            ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fields.get(RECEIVER_INN_FIELD_NAME));
        }
    }

    /**
     * True when the Stat1256 text exactly equals one of the statuses from the server's Stat1256
     * payer-INN list; an empty list gives false. setupPayer uses it to keep an entered KPP and
     * setupPayerINN uses it to unlock the payer INN.
     */
    private boolean checkStat1256ForInnOrKpp() {
        boolean result = false;
        if (!this.taxPayerStatuses.isEmpty()) {
            final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
            String stat1256 = fields.get(STAT1256_FIELD_NAME).getText();
            for (String taxPayerStatus : taxPayerStatuses) {
                if (taxPayerStatus.equals(stat1256)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the customer's juridical address name wrapped in "//" on both sides, for example
     * "//Street 1//", or an empty string when there is no such address. The current customer must
     * exist in bankData, since getCustomer's result is used directly.
     */
    private String findPayerAddress() {
        final StringBuilder result = new StringBuilder();
        final CustomerAddress juridical = bankData.getCustomer(AccountUtils.getCurrentCustomerId()).findAddress("juridical");
        if (juridical != null) {
            result.append("//");
            result.append(juridical.getName());
            result.append("//");
        }
        return result.toString();
    }

    private void initIETypeAddresses() {
        String ieTypeAddresses = MBSClient.getInstance().getAppServices().getServerSettings().getTypeAddressIE();
        this.ieTypeAddresses = new ArrayList<>();
        if (!TextUtils.isEmpty(ieTypeAddresses)) {
            Collections.addAll(this.ieTypeAddresses, ieTypeAddresses.split(";"));
        }
    }

    private void initJurTypeAddresses() {
        String jurTypeAddresses = MBSClient.getInstance().getAppServices().getServerSettings().getTypeAddressJur();
        this.jurTypeAddresses = new ArrayList<>();
        if (!TextUtils.isEmpty(jurTypeAddresses)) {
            Collections.addAll(this.jurTypeAddresses, jurTypeAddresses.split(";"));
        }
    }

    /**
     * A value like "301;302" gives two masks; duplicates collapse in the set. An empty element
     * such as in "301;;302" becomes an empty mask, and startsWith("") is true for every account,
     * so it would match all receivers.
     */
    private void initMasksAccountsBanksNonResidents() {
        final String rawMasks = MBSClient.getInstance().getAppServices().getServerSettings().getListMasksAccountsBanksNonResidents();
        if (!TextUtils.isEmpty(rawMasks)) {
            final String[] masks = rawMasks.split(";");
            this.masksAccountsBanksNonResidents = new HashSet<>(masks.length);
            Collections.addAll(masksAccountsBanksNonResidents, masks);
        } else {
            this.masksAccountsBanksNonResidents = Collections.emptySet();
        }
    }

    /**
     * Same splitting as the other mask sets; these masks mark receiver accounts for which the
     * payer name may need editing on payment type 3.
     */
    private void initMasksAccountsBudgetPayments() {
        String masksAccountsBudgetPayments = MBSClient.getInstance().getAppServices().getServerSettings().getListMasksAccountsBudgetPayments();
        if (!TextUtils.isEmpty(masksAccountsBudgetPayments)) {
            String[] masks = masksAccountsBudgetPayments.split(";");
            this.masksAccountsBudgetPayments = new HashSet<>(masks.length);
            Collections.addAll(this.masksAccountsBudgetPayments, masks);
        } else {
            this.masksAccountsBudgetPayments = Collections.emptySet();
        }
    }

    /**
     * These masks mark payer accounts treated as IE, which changes the payer KPP, its visibility
     * and payer name rules.
     */
    private void initMasksAccountsIE() {
        final String rawMasks = MBSClient.getInstance().getAppServices().getServerSettings().getListMasksAccountsIE();
        if (!TextUtils.isEmpty(rawMasks)) {
            final String[] masks = rawMasks.split(";");
            this.masksAccountsIE = new HashSet<>(masks.length);
            Collections.addAll(masksAccountsIE, masks);
        } else {
            this.masksAccountsIE = Collections.emptySet();
        }
    }

    /**
     * These masks mark payer accounts for which the payer name is always made editable.
     */
    private void initMasksAccountsPayerBankCorresp() {
        String masksAccountsPayerBankCorresp = MBSClient.getInstance().getAppServices().getServerSettings().getListMasksAccountsPayerBankCorresp();
        if (!TextUtils.isEmpty(masksAccountsPayerBankCorresp)) {
            String[] masks = masksAccountsPayerBankCorresp.split(";");
            this.masksAccountsPayerBankCorresp = new HashSet<>(masks.length);
            Collections.addAll(this.masksAccountsPayerBankCorresp, masks);
        } else {
            this.masksAccountsPayerBankCorresp = Collections.emptySet();
        }
    }

    /**
     * These prefixes are tested against both payer and receiver accounts to decide whether the
     * operation code applies.
     */
    private void initNonResidentPrefixes() {
        final String rawNonResidentPrefixes = MBSClient.getInstance().getAppServices().getServerSettings().getNonResidentPrefixes();
        if (!TextUtils.isEmpty(rawNonResidentPrefixes)) {
            final String[] prefixes = rawNonResidentPrefixes.split(";");
            this.nonResidentsPrefixes = new HashSet<>(prefixes.length);
            Collections.addAll(nonResidentsPrefixes, prefixes);
        } else {
            this.nonResidentsPrefixes = Collections.emptySet();
        }
    }

    /**
     * Values here are compared whole against the Stat1256 text, not as prefixes.
     */
    private void initStatusIndicators() {
        String statusIndicators = MBSClient.getInstance().getAppServices().getServerSettings().getListStatusIndicators();
        if (!TextUtils.isEmpty(statusIndicators)) {
            String[] indicators = statusIndicators.split(";");
            this.statusIndicators = new HashSet<>(indicators.length);
            Collections.addAll(this.statusIndicators, indicators);
        } else {
            this.statusIndicators = Collections.emptySet();
        }
    }

    /**
     * Fills the list that checkStat1256ForInnOrKpp compares against; values are matched whole.
     */
    private void initTaxPayerStatus() {
        String taxPayerStatuses = MBSClient.getInstance().getAppServices().getServerSettings().getStat1256PayerInn();
        if (!TextUtils.isEmpty(taxPayerStatuses)) {
            String[] statuses = taxPayerStatuses.split(";");
            this.taxPayerStatuses = new HashSet<>(statuses.length);
            Collections.addAll(this.taxPayerStatuses, statuses);
        } else {
            this.taxPayerStatuses = Collections.emptySet();
        }
    }

    /**
     * True when the payer account text starts with any configured correspondent-bank mask; with no
     * masks configured the field is not read and the result is false.
     */
    private boolean isPayerCorrespondentBank() {
        if (!masksAccountsPayerBankCorresp.isEmpty()) {
            final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
            final String payerAccount = fields.get(PAYER_ACCOUNT_FIELD_NAME).getText();
            for (String mask : masksAccountsPayerBankCorresp)
                if (payerAccount.startsWith(mask))
                    return true;
        }
        return false;
    }

    /**
     * Prefix test of the payer account against the IE masks; no masks means false.
     */
    private boolean isPayerIE() {
        if (!masksAccountsIE.isEmpty()) {
            final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
            final String payerAccount = fields.get(PAYER_ACCOUNT_FIELD_NAME).getText();
            for (String mask : masksAccountsIE)
                if (payerAccount.startsWith(mask))
                    return true;
        }
        return false;
    }

    /**
     * equals against a null baseline is false, so the method reports a change until
     * saveReceiverINN has stored a value. The INN field must not hold null text.
     */
    private boolean isReceiverINNChanged() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        return !fields.get(RECEIVER_INN_FIELD_NAME).getText().equals(savedReceiverINN);
    }

    /**
     * Prefix test of the receiver account against the non-resident bank masks, with no amount
     * limit; setupAddAddressBtnVisibility uses this form.
     */
    private boolean isReceiverNonResident() {
        if (!masksAccountsBanksNonResidents.isEmpty()) {
            final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
            final String receiverAccount = fields.get(RECEIVER_ACCOUNT_FIELD_NAME).getText();
            for (String mask : masksAccountsBanksNonResidents)
                if (receiverAccount.startsWith(mask))
                    return true;
        }
        return false;
    }

    /**
     * Like isReceiverNonResident but also needs the amount to exceed the server minimum strictly.
     * With a minimum of 100000, an amount of 100000 gives false and 100000.01 gives true. The
     * amount is parsed with the locale-aware parser, and unreadable text counts as 0.
     */
    private boolean isReceiverNonResidentAndAmountEnough() {
        boolean result = false;
        if (!masksAccountsBanksNonResidents.isEmpty()) {
            final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
            double payAmount = ValueParser.parseLocaleAmount(fields.get(AMOUNT_FIELD_NAME).getText(), 0.0);
            double minPayAmount = MBSClient.getInstance().getAppServices().getServerSettings().getAmountPaymentNonResidentBank();
            final String receiverAccount = fields.get(RECEIVER_ACCOUNT_FIELD_NAME).getText();
            for (String mask : masksAccountsBanksNonResidents) {
                // Overwritten on each mask until one matches, then the loop stops, so the result
                // is true if any mask matches together with the amount.
                result = receiverAccount.startsWith(mask) && Double.compare(payAmount, minPayAmount) > 0;
                if (result)
                    break;
            }
        }
        return result;
    }

    /**
     * Prefix test of the receiver account against the budget-payment masks; no masks means false.
     */
    private boolean isReceiverRequirePayerEditing() {
        if (!masksAccountsBudgetPayments.isEmpty()) {
            final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
            final String receiverAccount = fields.get(RECEIVER_ACCOUNT_FIELD_NAME).getText();
            for (String mask : masksAccountsBudgetPayments)
                if (receiverAccount.startsWith(mask))
                    return true;
        }
        return false;
    }

    /**
     * Exact comparison of the Stat1256 text with the status indicators from the server; no
     * indicators means false.
     */
    private boolean isStat1256RequirePayerEditing() {
        if (!statusIndicators.isEmpty()) {
            final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
            final String stat1256 = fields.get(STAT1256_FIELD_NAME).getText();
            for (String statusIndicator : statusIndicators)
                if (stat1256.equals(statusIndicator))
                    return true;
        }
        return false;
    }

    /**
     * Unpacks the dictionary result bundle: DictionaryItemData must hold ContentValues, which
     * dictionaryCallback reads by column name.
     */
    private void onDictionaryItemChosen(Bundle args) {
        String dictionaryName = args.getString("DictionaryName");
        String fieldName = args.getString("FieldName");
        dictionaryCallback(dictionaryName, fieldName, args.getParcelable("DictionaryItemData"));
    }

    /**
     * Records the current template name so onTemplateNameLostFocus can tell a typed change from
     * one set by code.
     */
    private void saveTemplateName() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        savedTemplateName = fields.get(TEMPLATE_NAME_FIELD_NAME).getText();
    }

    /**
     * Writes the counterpart's Name and KPP from the bundle into the receiver fields and validates
     * them. It is called directly for an empty receiver and from the confirm dialog callback
     * otherwise. A missing key yields null text.
     */
    private void setReceiverData(Bundle args) {
        final String name = args.getString("Name");
        final String kpp = args.getString("KPP");
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        fields.get(RECEIVER_FIELD_NAME).setText(name);
        fields.get(RECEIVER_FIELD_NAME).validate();
        fields.get(RECEIVER_KPP_FIELD_NAME).setText(kpp);
        fields.get(RECEIVER_KPP_FIELD_NAME).validate();
        // The focused field is read before the refreshes and marked multi-select afterwards, so
        // the field being edited is refreshed once more with that flag.
        String focusedField = Keyboard.getFocusedFieldName((Activity) recyclerView.getContext());
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fields.get(RECEIVER_FIELD_NAME));
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fields.get(RECEIVER_KPP_FIELD_NAME));
        if (!TextUtils.isEmpty(focusedField)) {
            fields.get(focusedField).setMultiSelect(true);
            ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fields.get(focusedField));
        }
    }

    /**
     * Attaches an error model to the named field, or clears its validation result when the message
     * is empty or null, and refreshes the row. The field must exist in the map.
     */
    private void setValidationError(String fieldName, String error) {
        Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        WidgetField field = fields.get(fieldName);
        // checkControls passes non-empty messages only, so from there this always sets an error.
        field.setValidationResult(!TextUtils.isEmpty(error) ? FieldUtils.createErrorFieldModel(error) : null);
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(field);
    }

    /**
     * Despite the name, this sets whether the Payer name field is required. Payment type 1 is
     * skipped. The name is required when the receiver account matches a non-resident bank mask
     * regardless of amount, or on type 3 when Stat1256 is filled, the payer is IE and the receiver
     * account matches a budget mask.
     */
    private void setupAddAddressBtnVisibility() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        int paymentType = ValueParser.asInt(fields.get(PAYMENT_TYPE_FIELD_NAME).getText(), 0);
        if (paymentType == 1) return;

        boolean isReceiverNonResident = isReceiverNonResident();
        // Unparsable payment type reads as 0, which is neither 1 nor 3, so only the non-resident
        // rule can then apply.
        boolean isPayerRequireEditing = paymentType == 3
                && !TextUtils.isEmpty(fields.get(STAT1256_FIELD_NAME).getText())
                && isPayerIE() && isReceiverRequirePayerEditing();
        fields.get(PAYER_NAME_FIELD_NAME).setRequired(isReceiverNonResident || isPayerRequireEditing);
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fields.get(PAYER_NAME_FIELD_NAME));
    }

    /**
     * Shows the payer account picker only when the current customer has more than one account
     * passing the RUR currency filter and the type array {0, 4}; with a single account there is
     * nothing to choose.
     */
    private void setupPayerAccountBtnVisibility() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        List<Account> accounts = bankData.filterAccounts(
                AccountUtils.getCurrentCustomerId(),
                new String[]{"RUR"},
                new int[]{0, 4});
        fields.get(PAYER_ACCOUNT_FIELD_NAME).setVisible(accounts.size() > 1);
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fields.get(PAYER_ACCOUNT_FIELD_NAME));
    }

    /**
     * Enables the Payer name field for a correspondent-bank payer, for a non-resident receiver
     * above the amount minimum, or for a qualifying type-3 payment; otherwise it is disabled.
     * Payment type 1 leaves the field as it is.
     */
    private void setupPayerNameEditability() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        int paymentType = ValueParser.asInt(fields.get(PAYMENT_TYPE_FIELD_NAME).getText(), 0);
        if (paymentType == 1) return;

        boolean isPayerCorrespBank = isPayerCorrespondentBank();
        boolean isReceiverNonResident = isReceiverNonResidentAndAmountEnough();
        // The type-3 case needs a non-empty Stat1256 and then either a status indicator match, or
        // an IE payer with a budget receiver, or an IE payer when no budget masks are configured
        // at all, so an empty budget mask list lets any IE payer qualify.
        boolean isStat1256 = paymentType == 3
                && !TextUtils.isEmpty(fields.get(STAT1256_FIELD_NAME).getText())
                && (isStat1256RequirePayerEditing()
                || ((isPayerIE() && isReceiverRequirePayerEditing())
                || (isPayerIE() && masksAccountsBudgetPayments.isEmpty())));
        fields.get(PAYER_NAME_FIELD_NAME).setEnabled(isPayerCorrespBank ||
                isReceiverNonResident ||
                isStat1256);
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fields.get(PAYER_NAME_FIELD_NAME));
    }

    /**
     * Shows the corr account label only when the receiver BIC has more than one corr account in
     * the session, and fills an empty corr account from the BIC when there is just one or none.
     */
    private void setupReceiverCorrAccount() {
        Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        final WidgetField corrAccountField = fields.get(RECEIVER_CORR_ACCOUNT_FIELD_NAME);
        String corrAccountFieldText = fields.get(RECEIVER_CORR_ACCOUNT_FIELD_NAME).getText();
        final String bic = fields.get(RECEIVER_BIC_FIELD_NAME).getText();
        // The count is done per call, so a changed BIC is picked up at once.
        boolean hasSeveralCorrAccounts = MBSClient.getInstance().getUserSession().countCorrAccounts(bic) > 1;
        corrAccountField.setLabelVisible(hasSeveralCorrAccounts);
        // Text already present is kept even when the BIC has a single corr account.
        if (corrAccountFieldText.isEmpty() && !hasSeveralCorrAccounts) {
            corrAccountField.setText(PaymentFormatUtils.getCorrAccountNameByBic(bic));
        }
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).rebuildVisibleGroups();
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fields.get(RECEIVER_CORR_ACCOUNT_FIELD_NAME));
    }

    /**
     * Shows the too-big-NDS tooltip. When its listener runs, the NDS is set to "0" and everything
     * is recalculated from the percent, so for types 0 and 1 the zero is replaced by the derived
     * amount.
     */
    private void showTooBigNDSAlert() {
        final String msg = recyclerView.getContext().getString(R.string.nds_greater_than_amount);
        DialogUtils.showTooltipWithListener(
                (AppCompatActivity) recyclerView.getContext(),
                msg,
                args -> {
                    // Focus is read inside the listener, after the tooltip is gone, so the
                    // multi-select flag lands on whichever field then has focus.
                    final String focusedField = Keyboard.getFocusedFieldName((Activity) recyclerView.getContext());
                    final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
                    final WidgetField ndsField = fields.get(NDS_FIELD_NAME);
                    ndsField.setText("0");
                    ndsField.validate();
                    // isNdsLostFocus is false here, so the typed value that caused the alert is
                    // not used again.
                    calcNDSAndFillFields(false, true);
                    if (!TextUtils.isEmpty(focusedField)) {
                        fields.get(focusedField).setMultiSelect(true);
                    }
                    int position = ((DocumentEditFormRVAdapter)recyclerView.getAdapter())
                            .indexOfGroup(ndsField.getGroupField());
                    recyclerView.getAdapter().notifyItemChanged(position);
                    isNDSMessageDialogShowing = false;
                }
        );
        // Set after the show call returns; the listener clears it.
        isNDSMessageDialogShowing = true;
    }

    /**
     * Validates each named field, marks it expandable and refreshes it, in the order given; an
     * unknown name fails at the validate call.
     */
    private void validateFields(String... fieldNames) {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        for (String fieldName : fieldNames) {
            final WidgetField field = fields.get(fieldName);
            field.validate();
            field.setExpandable(true);
            ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(field);
        }
    }

    /**
     * Writes the NDS template and system name that match the calculation type.
     * calcNDSAndFillFields uses NDSTemplate as a format string, so this must run before it
     * whenever the type changes, as onChangeNDSRule and the lost-focus handlers do.
     */
    private void onChangeNDSType() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        final int type = ValueParser.asInt(fields.get(NDS_CALCULATION_TYPE_FIELD_NAME).getText(), 0);
        final NDSCalculationType ndsType = PaymentFormatUtils.getNdsCalculationType(type, null);
        final String ndsTemplate = PaymentFormatUtils.getPaymentGroundTitle(recyclerView.getContext(), type);
        // When no calculation type item exists for the code, the system name comes from
        // PaymentFormatUtils.getVatCode.
        final String ndsSystemName = ndsType != null
                ? ndsType.getSystemName() : PaymentFormatUtils.getVatCode(type);
        fields.get(NDS_TEMPLATE_FIELD_NAME).setText(ndsTemplate);
        fields.get(NDS_SYSTEM_NAME_FIELD_NAME).setText(ndsSystemName);
    }

    /**
     * Appends the juridical address to the payer name unless that exact text is already there.
     * With no juridical address the address is an empty string, contains("") is true and nothing
     * changes.
     */
    public void addPayerAddress() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        String payerName = fields.get(PAYER_NAME_FIELD_NAME).getText();

        String address = findPayerAddress();
        // Example: name "Name//Old st//" with address "//New st//" first loses "//Old st//" and
        // then becomes "Name//New st//".
        if (!payerName.contains(address)) {
            // The pattern is greedy, so everything from the first "//" to the last "//" goes,
            // including any text between two address blocks.
            payerName = payerName.replaceAll("//.*//", "");
            payerName += address;
            // A name ending in "//" would give "Name////New st//"; the doubled marker is folded to
            // "Name//New st//".
            if (payerName.contains("////"))
                payerName = payerName.replace("////", "//");

            // An over-long result is cut to maxLength characters. With maxLength 10, a
            // 12-character name keeps 10.
            if (payerName.length() > fields.get(PAYER_NAME_FIELD_NAME).getMaxLength())
                payerName = payerName.substring(0, fields.get(PAYER_NAME_FIELD_NAME).getMaxLength());
            fields.get(PAYER_NAME_FIELD_NAME).setText(payerName);
            ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fields.get(PAYER_NAME_FIELD_NAME));
        }
    }

    /**
     * Recalculates NDS from the percent and rewrites the ground; this signature allows it to be
     * named as a handler in form metadata.
     */
    public void calcNDS() {
        calcNDSAndFillFields(false, true);
    }

    /**
     * Reads amount, percent, calculation type, ground and template, computes NDS, writes the
     * values the type allows and rebuilds the ground text. Both Boolean arguments are unboxed, so
     * null would throw. The last step stores the results as the new saved baseline.
     */
    public void calcNDSAndFillFields(Boolean isNdsLostFocus, Boolean recreateWithText) {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        double amount = ValueParser.asDouble(fields.get(AMOUNT_FIELD_NAME).getText(), 0.0);
        double ndsPercent = ValueParser.asDouble(fields.get(NDS_PERCENT_FIELD_NAME).getText(), 0.0);
        int ndsType = ValueParser.asInt(fields.get(NDS_CALCULATION_TYPE_FIELD_NAME).getText(), 0);
        String groundFieldText = fields.get(GROUND_FIELD_NAME).getText();
        double ndsValue;
        String ndsTemplate = fields.get(NDS_TEMPLATE_FIELD_NAME).getText();

        ndsValue = calcNDS(ndsType, ndsPercent, amount, isNdsLostFocus);
        // Manual mode after the NDS field: the percent is derived from the typed NDS. Amount 120
        // with NDS 20 gives 100 * 20 / (120 - 20) = 20 percent; NDS at or above the amount gives 0
        // instead of a negative or infinite percent.
        if (ndsType == 0 && isNdsLostFocus) {
            if (Double.compare(ndsValue, amount) < 0)
                ndsPercent = 100 * ndsValue / (amount - ndsValue);
            else
                ndsPercent = 0;
        } else if (ndsType == 3) {
            // Type 3 writes zero percent next to the zero NDS that calcNDS returns for it.
            ndsPercent = 0;
        }
        // The locale decimal separator becomes a dot and the NDS loses its spaces, so 1 234,50
        // appears as 1234.50 if the formatter groups with spaces; the percent keeps any spaces it
        // has.
        String formattedNDSValue = AmountFormatter.format(ndsValue)
                .replace(AmountFormatter.getDecimalSeparator(), '.')
                .replace(String.valueOf(' '), "");
        String formattedNDSPercentValue = AmountFormatter.format(ndsPercent)
                .replace(AmountFormatter.getDecimalSeparator(), '.');
        // The template's format specifiers get the percent first and the NDS second. A literal " %
        // " is doubled to " %% " first so String.format prints it rather than reading it as a
        // specifier. The leading newline puts the NDS sentence on its own line.
        String text = String.format('\n' + ndsTemplate.replace(" % ", " %% "),
                formattedNDSPercentValue, formattedNDSValue);
        // Skipped when the trimmed sentence is already in the ground, so repeated runs with
        // unchanged numbers leave the ground as it is.
        if (recreateWithText && !groundFieldText.contains(text.trim()))
            groundFieldText = buildGround(groundFieldText, text);

        // Type 0 writes both NDS and percent, type 1 writes only the NDS since the percent is the
        // input, type 3 writes both zeros without validating, and other types leave both fields
        // alone. Double.toString gives values like "20.0".
        switch (ndsType) {
            case 0: {
                fields.get(NDS_PERCENT_FIELD_NAME).setText(Double.valueOf(ndsPercent).toString());
                fields.get(NDS_PERCENT_FIELD_NAME).validate();
                fields.get(NDS_PERCENT_FIELD_NAME).setExpandable(true);
                fields.get(NDS_FIELD_NAME).setText(Double.valueOf(ndsValue).toString());
                fields.get(NDS_FIELD_NAME).validate();
                fields.get(NDS_FIELD_NAME).setExpandable(true);
                ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fields.get(NDS_PERCENT_FIELD_NAME));
                ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fields.get(NDS_FIELD_NAME));
                break;
            }
            // The NDS value comes from the percent; for amount 120 and 10 percent it is 120 * 10 /
            // 110, about 10.91.
            case 1: {
                fields.get(NDS_FIELD_NAME).setText(Double.valueOf(ndsValue).toString());
                fields.get(NDS_FIELD_NAME).validate();
                fields.get(NDS_FIELD_NAME).setExpandable(true);
                ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fields.get(NDS_FIELD_NAME));
                break;
            }
            // Both zeros are written without validate, unlike the other cases.
            case 3: {
                fields.get(NDS_PERCENT_FIELD_NAME).setText(Double.valueOf(ndsPercent).toString());
                fields.get(NDS_FIELD_NAME).setText(Double.valueOf(ndsValue).toString());
                fields.get(NDS_PERCENT_FIELD_NAME).setExpandable(true);
                fields.get(NDS_FIELD_NAME).setExpandable(true);
                ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fields.get(NDS_PERCENT_FIELD_NAME));
                ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fields.get(NDS_FIELD_NAME));
                break;
            }
            default: {
                break;
            }
        }
        // The ground is written for every type, so even unknown types keep a rebuilt ground when
        // recreateWithText is true.
        fields.get(GROUND_FIELD_NAME).setText(groundFieldText);
        fields.get(GROUND_FIELD_NAME).validate();
        fields.get(GROUND_FIELD_NAME).setExpandable(true);
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fields.get(GROUND_FIELD_NAME));
        // Storing the baseline here stops the lost-focus handlers from treating these computed
        // values as user edits.
        saveNDS();
    }

    /**
     * Validates the form before sending and gathers every failure rather than stopping at the
     * first. Each failing field gets its own error through setValidationError, the messages are
     * joined with newlines, and one tooltip shows them all. Returns false if any rule failed.
     */
    @Override
    public boolean checkControls() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        boolean isValid = true;
        StringBuilder errors = new StringBuilder();
        Context context = recyclerView.getContext();

        // Проверка суммы платежа

        double amountValue = ValueParser.asDouble(fields.get(AMOUNT_FIELD_NAME).getText(), 0.0);
        // Empty or unparsable amount reads as 0 and fails together with zero and negative amounts.
        if (Double.compare(amountValue, 0) <= 0) {
            isValid = false;
            String msg = context.getString(R.string.NeedAmount);
            errors.append(msg);
            setValidationError(AMOUNT_FIELD_NAME, msg);
        }

        // Предварительные вычисления

        int paymentType = ValueParser.asInt(fields.get(PAYMENT_TYPE_FIELD_NAME).getText(), 0);
        // Payment type 1 skips NDS, budget and contractor checks and is tested only for amount and
        // template name.
        if (paymentType != 1) {
            final double ndsPercent = ValueParser.asDouble(fields.get(NDS_PERCENT_FIELD_NAME).getText(), 0.0);
            final double ndsValue = ValueParser.asDouble(fields.get(NDS_FIELD_NAME).getText(), 0.0);
            final int ndsType = ValueParser.asInt(fields.get(NDS_CALCULATION_TYPE_FIELD_NAME).getText(), 0);
            final WidgetField stat1256Field = fields.get(STAT1256_FIELD_NAME);

            // Проверка НДС

            if (ndsType == 1) {
                // Type 1 derives NDS from the percent, so a zero percent is rejected.
                if (Double.compare(ndsPercent, 0.0) == 0) {
                    isValid = false;
                    String msg = context.getString(R.string.no_nds);
                    if (errors.length() > 0) errors.append("\n");
                    errors.append(msg);
                    setValidationError(NDS_PERCENT_FIELD_NAME, msg);
                }
            }

            // Проверка значения НДС

            if (ndsType == 0) {
                // In manual mode both rules can fail on the NDS field; the second call replaces
                // the first field error, while both messages stay in the tooltip.
                if (Double.compare(ndsValue, 0.0) <= 0) {
                    isValid = false;
                    String msg = context.getString(R.string.NoNDSValue);
                    if (errors.length() > 0) errors.append("\n");
                    errors.append(msg);
                    setValidationError(NDS_FIELD_NAME, msg);
                }
                // NDS equal to the amount also fails, matching the lost-focus handler that alerts
                // at NDS greater than or equal to the amount.
                if (Double.compare(amountValue, ndsValue) <= 0) {
                    isValid = false;
                    String msg = context.getString(R.string.nds_greater_than_amount);
                    if (errors.length() > 0) errors.append("\n");
                    errors.append(msg);
                    setValidationError(NDS_FIELD_NAME, msg);
                }
            }

            // Проверка титульных полей по бюджету

            if (paymentType == 3) {

                // Проверка таможенного кода
                if ("2".equals(fields.get(TAX_PAY_TYPE_FIELD_NAME).getText())) {
                    // Customs office code is required with at least 8 characters when the tax pay
                    // type is "2"; a longer code passes here.
                    String customsOfficeCode = fields.get(CUSTOMS_OFFICE_CODE_FIELD_NAME).getText();
                    if (TextUtils.isEmpty(customsOfficeCode) || customsOfficeCode.length() < 8) {
                        isValid = false;
                        String msg = context.getString(R.string.TaxPeriodParam1bError);
                        if (errors.length() > 0) errors.append("\n");
                        errors.append(msg);
                        setValidationError(CUSTOMS_OFFICE_CODE_FIELD_NAME, msg);
                    }
                }

                // Проверка статуса налогоплательщика
                String stat1256FieldValue = (stat1256Field == null) ? null : stat1256Field.getText();
                // Unlike other lookups, a missing Stat1256 field is tolerated and reported as
                // empty.
                if (stat1256FieldValue == null || stat1256FieldValue.isEmpty()) {
                    isValid = false;
                    String msg = context.getString(R.string.stat1256Empty);
                    if (errors.length() > 0) errors.append("\n");
                    errors.append(msg);
                    setValidationError(STAT1256_FIELD_NAME, msg);
                }

                // Проверка даты налогового документа
                final String docDateParam = fields.get(DOC_DATE_PARAM_FIELD_NAME).getText();
                // An empty document date passes; only a non-empty text that PaymentFormatUtils
                // rejects fails.
                if (!TextUtils.isEmpty(docDateParam) && !PaymentFormatUtils.isValidDateString(docDateParam)) {
                    isValid = false;
                    String msg = context.getString(R.string.docDateParamIsInvalid);
                    if (errors.length() > 0) errors.append("\n");
                    errors.append(msg);
                    setValidationError(DOC_DATE_PARAM_FIELD_NAME, msg);
                }

            }

            // Уведомление контрагенту

            final boolean needContractorNotification =
                    "1".equals(fields.get(DO_NOTIFY_CONTRACTOR_FIELD_NAME).getText());
            // With notification on, the check depends on which inputs are enabled: both enabled
            // needs at least one filled, one enabled needs that one filled.
            if ((isContractorPhoneAvailable || isContractorEmailAvailable) && needContractorNotification) {
                final boolean isBothFieldsVisibleButBothEmpty = isContractorPhoneAvailable && isContractorEmailAvailable
                        && TextUtils.isEmpty(fields.get(CONTRACTOR_EMAIL_FIELD_NAME).getText())
                        && TextUtils.isEmpty(fields.get(CONTRACTOR_PHONE_FIELD_NAME).getText());
                final boolean isOnlyPhoneVisibleButEmpty = isContractorPhoneAvailable && !isContractorEmailAvailable
                        && TextUtils.isEmpty(fields.get(CONTRACTOR_PHONE_FIELD_NAME).getText());
                final boolean isOnlyEmailVisibleButEmpty = !isContractorPhoneAvailable && isContractorEmailAvailable
                        && TextUtils.isEmpty(fields.get(CONTRACTOR_EMAIL_FIELD_NAME).getText());
                // Both fields get the same message so both rows show the error.
                if (isBothFieldsVisibleButBothEmpty) {
                    isValid = false;
                    String msg = context.getString(R.string.contractor_email_and_phone_are_empty);
                    if (errors.length() > 0) errors.append("\n");
                    errors.append(msg);
                    setValidationError(CONTRACTOR_EMAIL_FIELD_NAME, msg);
                    setValidationError(CONTRACTOR_PHONE_FIELD_NAME, msg);
                }

                if (isOnlyPhoneVisibleButEmpty) {
                    isValid = false;
                    String msg = context.getString(R.string.contractor_phone_is_empty);
                    if (errors.length() > 0) errors.append("\n");
                    errors.append(msg);
                    setValidationError(CONTRACTOR_PHONE_FIELD_NAME, msg);
                }

                if (isOnlyEmailVisibleButEmpty) {
                    isValid = false;
                    String msg = context.getString(R.string.contractor_email_is_empty);
                    if (errors.length() > 0) errors.append("\n");
                    errors.append(msg);
                    setValidationError(CONTRACTOR_EMAIL_FIELD_NAME, msg);
                }
            }
        }

        // Проверка наименования шаблона

        final boolean saveAsTemplate = "1".equals(fields.get(ADD_AS_TEMPLATE_FIELD_NAME).getText());
        final boolean templateNameIsEmpty = TextUtils.isEmpty(fields.get(TEMPLATE_NAME_FIELD_NAME).getText());
        // The template name is checked for every payment type, including type 1.
        if (saveAsTemplate && templateNameIsEmpty) {
            isValid = false;
            String msg = context.getString(R.string.template_name_is_empty);
            if (errors.length() > 0) errors.append("\n");
            errors.append(msg);
            setValidationError(TEMPLATE_NAME_FIELD_NAME, msg);
        }

        // Вывод сообщения об ошибках

        if (!isValid) {
            // Shown only when something failed; the activity context must be an AppCompatActivity.
            DialogUtils.showTooltip((AppCompatActivity) recyclerView.getContext(), errors.toString());
        }

        // Field errors set earlier stay on the fields after a failed check.
        return isValid;
    }

    /**
     * Tries to take the receiver corr account from a remote correspondent record found by account,
     * INN, KPP and BIC. The found value is used only when the session knows that account number;
     * any other outcome, including an empty receiver account, falls back to
     * checkCurrentCorrAccount.
     */
    protected void checkRemoteCorrespCorrAccount() {
        Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        final String account = fields.get(RECEIVER_ACCOUNT_FIELD_NAME).getText();
        final String inn = fields.get(RECEIVER_INN_FIELD_NAME).getText();
        final String kpp = fields.get(RECEIVER_KPP_FIELD_NAME).getText();
        final String bic = fields.get(RECEIVER_BIC_FIELD_NAME).getText();
        // With no receiver account there is nothing to look up, so the lookup step is skipped.
        if (!TextUtils.isEmpty(account)) {
            RemoteCorresp remoteCorresp = PaymentFormatUtils.findRemoteCorresp(account, inn, kpp, bic);
            String corrAccount = remoteCorresp != null ? remoteCorresp.getCorrAccount() : null;
            // TextUtils.isEmpty covers both a missing record and a record without a corr account.
            if (!TextUtils.isEmpty(corrAccount)
                    && MBSClient.getInstance().getUserSession().hasAccountNumber("CorrAccounts", corrAccount)) {
                fields.get(RECEIVER_CORR_ACCOUNT_FIELD_NAME).setText(corrAccount);
                setupReceiverCorrAccount();
                return;
            }
        }
        // Reached on every path that did not return early.
        checkCurrentCorrAccount();
    }

    /**
     * Applies a dictionary choice to the form, keyed by dictionary name, and redraws the whole
     * list at the end. Only the BankRu case guards against null contentValues; the others read
     * from it directly. A null dictionaryName throws in the switch, and unknown names change
     * nothing but still trigger the redraw.
     */
    public void dictionaryCallback(String dictionaryName, String fieldName, ContentValues contentValues) {
        Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();

        // Several cases chain into further handlers, so one choice can rewrite many fields and
        // start controller requests.
        switch (dictionaryName) {
            case "RemoteCorresp": {
                // The BIC in use before the overwrite is kept so onReceiverBicChange, reached
                // through setupReceiverBank, can compare old and new and request bank data when
                // they differ.
                oldReceiverBicValue = fields.get(RECEIVER_BIC_FIELD_NAME).getText();
                fields.get(RECEIVER_INN_FIELD_NAME).setText(contentValues.getAsString("INN"));
                fields.get(RECEIVER_CORR_ACCOUNT_FIELD_NAME).setText(contentValues.getAsString("CorrAccount"));
                fields.get(RECEIVER_KPP_FIELD_NAME).setText(contentValues.getAsString("FiscalReasonCode"));
                fields.get(RECEIVER_PROPERTY_TYPE_FIELD_NAME).setText(contentValues.getAsString("PropertyType"));
                fields.get(RECEIVER_FIELD_NAME).setText(contentValues.getAsString("NameShort"));
                fields.get(RECEIVER_ACCOUNT_FIELD_NAME).setText(contentValues.getAsString("Account"));
                fields.get(RECEIVER_BANK_TYPE_FIELD_NAME).setText(contentValues.getAsString("BankType"));
                fields.get(RECEIVER_BANK_NAME_FIELD_NAME).setText(contentValues.getAsString("BankName"));
                fields.get(RECEIVER_PLACE_TYPE_FIELD_NAME).setText(contentValues.getAsString("BankPlaceType"));
                fields.get(RECEIVER_PLACE_FIELD_NAME).setText(contentValues.getAsString("BankPlace"));
                fields.get(RECEIVER_BIC_FIELD_NAME).setText(contentValues.getAsString("BIC"));
                String phone = contentValues.getAsString("Phone");
                // A phone that PaymentFormatUtils rejects is stored as an empty string rather than
                // kept.
                phone = PaymentFormatUtils.isValidPhone(phone) ? phone : "";
                fields.get(CONTRACTOR_PHONE_FIELD_NAME).setText(phone);
                fields.get(CONTRACTOR_EMAIL_FIELD_NAME).setText(contentValues.getAsString("Email"));
                validateFields(RECEIVER_INN_FIELD_NAME, RECEIVER_KPP_FIELD_NAME, RECEIVER_ACCOUNT_FIELD_NAME,
                        RECEIVER_BIC_FIELD_NAME, GROUND_FIELD_NAME, CONTRACTOR_PHONE_FIELD_NAME,
                        CONTRACTOR_EMAIL_FIELD_NAME);
                // Set before setupReceiverBank so the BIC check can fall through to the
                // remote-corresp lookup when the stored old BIC is null.
                isNeedCheckRemoteCorrespCorrAccount = true;
                // Order matters: the template name follows the new receiver first, then the bank
                // and corr account, then the operation code and ground, and last the INN check
                // against the controller.
                onReceiverNameChange();
                setupReceiverBank();
                setupOperCodeVisibility();
                checkReceiverINNIfNeeded();
                break;
            }
            case "PayOperTypeInt138i": {
                fields.get(OPER_CODE_FIELD_NAME).setText(contentValues.getAsString("Code"));
                setupNDS138();
                break;
            }
            case "PayTypeParam": {
                fields.get(PAY_TYPE_PARAM_FIELD_NAME).setText(contentValues.getAsString(PAY_TYPE_PARAM_FIELD_NAME));
                break;
            }
            case "CorrAccounts": {
                fields.get(RECEIVER_CORR_ACCOUNT_FIELD_NAME).setText(contentValues.getAsString("AccountNumber"));
                break;
            }
            case "CustomerKPP": {
                fields.get(PAYER_KPP_FIELD_NAME).setText(contentValues.getAsString("Code"));
                break;
            }
            case "PayGrndParam": {
                fields.get(PAY_GRND_PARAM_FIELD_NAME).setText(contentValues.getAsString(PAY_GRND_PARAM_FIELD_NAME));
                break;
            }
            case "Account": {
                // Integer.valueOf throws on a missing or non-numeric Value, so callers must pass a
                // numeric string; onChangePayerAccount builds it from an account id.
                int accountId = Integer.valueOf(contentValues.getAsString("Value"));
                int paymentType = ValueParser.asInt(fields.get(PAYMENT_TYPE_FIELD_NAME).getText(), 0);
                // The hide-currency flag is used only for payment type 1.
                boolean hideCur = (paymentType == 1)
                        ? areDifferentBICsAvailable
                        : false;
                boolean needShowCredit = "1".equals(functionalitySettings.getSetting("Law",
                        FunctionalitySettings.SettingKey.LAW_732P.toString()));
                // Only the payer account field goes to the payer branch; any other field name,
                // including null, fills the receiver account.
                if (PAYER_ACCOUNT_FIELD_NAME.equals(fieldName)) {
                    fields.get(PAYER_ACCOUNT_ID_FIELD_NAME).setText(String.valueOf(accountId));
                    FieldUtils.fillAccountDetails((AccountFormField) fields.get(PAYER_ACCOUNT_FIELD_NAME),
                            accountId,
                            hideCur,
                            needShowCredit);
                    onChangePayerAccount();
                } else {
                    fields.get(RECEIVER_ACCOUNT_ID_FIELD_NAME).setText(String.valueOf(accountId));
                    FieldUtils.fillAccountDetails((AccountFormField) fields.get(RECEIVER_ACCOUNT_FIELD_NAME),
                            accountId,
                            hideCur,
                            needShowCredit);
                    onChangeReceiverAccount();
                }
                break;
            }
            case "IncomeType": {
                fields.get(INCOME_TYPE_CODE_FIELD_NAME).setText(contentValues.getAsString("Code"));
                break;
            }
            case "TaxPeriodParam": {
                fields.get(TAX_PERIOD_CODE_FIELD_NAME).setText(contentValues.getAsString("Value"));
                fields.get(TAX_PERIOD_PARAM_DICT_FIELD_NAME).setText(contentValues.getAsString("Description"));
                setTaxParamsByDict();
                break;
            }
            case "CBCCodes": {
                fields.get(CBC_CODE_FIELD_NAME).setText(contentValues.getAsString("CBCcode"));
                break;
            }
            case "Stat1256": {
                // The payer INN is unlocked or restored first, then setupPayer updates payer name,
                // KPP and related visibility with the new status.
                fields.get(STAT1256_FIELD_NAME).setText(contentValues.getAsString(STAT1256_FIELD_NAME));
                setupPayerINN();
                setupPayer(false);
                break;
            }
            case "PayUrgentType": {
                fields.get(PAYMENT_URGENT_FIELD_NAME).setText(contentValues.getAsString("Code"));
                break;
            }
            // A bank chosen by BIC: the old BIC is cleared and the remote-corresp flag turned off,
            // so setupReceiverBank's BIC check goes straight to the default corr account check
            // instead of requesting bank data again.
            case "BankRu":
                oldReceiverBicValue = null;
                // The glued name is shown only when the LAW_732P setting is "1" and the item
                // carries a non-empty GluedName.
                boolean needShowCreditName = "1".equals(functionalitySettings.getSetting("Law",
                        FunctionalitySettings.SettingKey.LAW_732P.toString())) &&
                        contentValues != null && !TextUtils.isEmpty(contentValues.getAsString("GluedName"));
                fields.get(RECEIVER_CORR_ACCOUNT_FIELD_NAME).setText(contentValues != null ? contentValues.getAsString("CorrAccount") : "");
                fields.get(RECEIVER_BANK_TYPE_FIELD_NAME).setText(contentValues != null ? contentValues.getAsString("Type") : "");
                fields.get(RECEIVER_BANK_NAME_FIELD_NAME).setText(contentValues != null ? contentValues.getAsString(needShowCreditName ? "GluedName" : "Name") : "");
                fields.get(RECEIVER_PLACE_TYPE_FIELD_NAME).setText(contentValues != null ? contentValues.getAsString("PlaceType") : "");
                fields.get(RECEIVER_PLACE_FIELD_NAME).setText(contentValues != null ? contentValues.getAsString("Place") : "");
                if (contentValues != null) fields.get(RECEIVER_BIC_FIELD_NAME).setText(contentValues.getAsString("BIC"));
                // With both oldReceiverBicValue null and this flag false, onReceiverBicChange
                // takes its last branch.
                isNeedCheckRemoteCorrespCorrAccount = false;
                setupReceiverBank();
                break;
        }
        // Redraws everything, since several cases change fields in more than one group.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Lets callers see whether the too-big-NDS tooltip is waiting for dismissal.
     */
    public boolean isNDSMessageDialogShowing() {
        return isNDSMessageDialogShowing;
    }

    // Обработчик изменения поля "Добавить в шаблоны"

    public void onAddAsTemplateStateChange() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();

        // Turning the flag on shows the template name and marks it modified, which validate uses;
        // turning it off hides it and clears that mark. Groups are rebuilt because a label was
        // shown or hidden.
        boolean saveAsTemplate = "1".equals(fields.get(ADD_AS_TEMPLATE_FIELD_NAME).getText());
        WidgetField templateNameField = fields.get(TEMPLATE_NAME_FIELD_NAME);
        templateNameField.setLabelVisible(saveAsTemplate);
        templateNameField.setModified(saveAsTemplate);
        templateNameField.validate();
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).rebuildVisibleGroups();
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(templateNameField);
    }

    /**
     * The non-resident rule depends on the amount, so payer name editability and related state are
     * recomputed when the amount changes.
     */
    public void onAmountLostFocus() {
        setupPayer(false);
    }

    /**
     * Opens the date picker for the tapped field. Stored text is passed as epoch millis except for
     * TAX_DATE fields, whose text is formatted and not numeric; Long.valueOf would throw on other
     * non-numeric text. onSelectDate receives the result.
     */
    @Override
    public void onCallDatePicker(View view) {
        WidgetField field = ((DateSelectField) view).getFormField();
        final Bundle args = new Bundle();
        // An empty field passes no date, leaving the picker's default.
        if (!TextUtils.isEmpty(field.getText()) && field.getValueType() != FieldType.TAX_DATE)
            args.putLong("Date", Long.valueOf(field.getText()));
        args.putString("FieldName", field.getName());
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(args);
        fragment.setListener(this);
        fragment.show(((AppCompatActivity) recyclerView.getContext()).getSupportFragmentManager(), "datePicker");
    }

    /**
     * Opens the dictionary named by the field's label, adding per-dictionary filters, and routes
     * the result back to this listener.
     */
    @Override
    public void onCallDictionary(View view) {
        final BaseFieldView widget = (BaseFieldView) view;
        // The dictionary name comes from the label, not the field name, so the label must match a
        // dictionary name known to dictionaryCallback.
        final String dictionaryName = widget.getFormField().getLabel();
        final String fieldName = widget.getFormField().getName();
        final Bundle args = new Bundle();
        args.putString("DictionaryName", dictionaryName);
        args.putString("FieldName", fieldName);
        // For accounts, the id of the other side's account is passed: the payer account field
        // sends the receiver id and any other field sends the payer id.
        if ("Account".equals(dictionaryName)) {
            String accountFieldName = PAYER_ACCOUNT_FIELD_NAME.equals(fieldName) ?
                    RECEIVER_ACCOUNT_ID_FIELD_NAME : PAYER_ACCOUNT_ID_FIELD_NAME;
            Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
            WidgetField accountField = fields.get(accountFieldName);
            if (accountField != null
                    && !TextUtils.isEmpty(accountField.getText())) {
                // Here the payment type is parsed with Integer.valueOf, so the field must hold
                // digits whenever an account id is present.
                int paymentType = Integer.valueOf(fields.get(PAYMENT_TYPE_FIELD_NAME).getText());
                if (paymentType != 1
                        || fieldName.equals(RECEIVER_ACCOUNT_FIELD_NAME))
                    args.putInt("AccountID", Integer.valueOf(accountField.getText()));
            }
            args.putIntegerArrayList("HIDE_BY_TYPE", new ArrayList<>(Arrays.asList(0, 4)));
            args.putStringArray("CurrenciesCodes", new String[]{"RUR"});
        } else if ("RemoteCorresp".equals(dictionaryName) && !bankData.getCard().isBlocked()) {
            final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
            // An unreadable payment type is treated as 2 here, giving IsBudget "0"; only type 3
            // gives "1".
            int paymentType = ValueParser.asInt(fields.get(PAYMENT_TYPE_FIELD_NAME).getText(), 2);
            String isBudget = paymentType == 3 ? "1" : "0";
            final FilterStatement.Statement filterStatement = new FilterStatement.Statement("IsBudget", isBudget);
            final ArrayList<FilterStatement.Statement> list = new ArrayList<>(1);
            list.add(filterStatement);
            args.putParcelableArrayList("Filter", list);
        } else if ("CorrAccounts".equals(dictionaryName)) {
            String bic = ((WidgetField) ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey().get(RECEIVER_BIC_FIELD_NAME)).getText();
            final FilterStatement.Statement filterStatement = new FilterStatement.Statement("BIC", bic);
            final ArrayList<FilterStatement.Statement> list = new ArrayList<>(1);
            list.add(filterStatement);
            args.putParcelableArrayList("Filter", list);
        } else if ("IncomeType".equals(dictionaryName)) {
            args.putBoolean("IS_MAX_LENGTH_LIMIT", true);
        }
        FieldUtils.openDictionary(
                (AppCompatActivity) recyclerView.getContext(),
                args,
                this,
                widget.getFormField());
    }

    /**
     * Runs the change handler named in the field's metadata, so renaming a public method here
     * breaks any form that names it.
     */
    @Override
    public void onChange(View view) {
        final WidgetField field = ((BaseFieldView) view).getFormField();
        ViewTints.invokeMethod(this, field.getChangeHandler());
    }

    // Обработчик изменения типа НДС

    public void onChangeNDSRule() {
        Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        // An empty or unreadable rule reads as 5, the value for which setupNDS enables the NDS
        // dictionary. Rules 1, 3, 2 and 4 set the percent to 18, 10, 20 and 0; any other rule
        // keeps the current percent.
        int ruleValue = ValueParser.asInt(fields.get(NDS_RULE_FIELD_NAME).getText(), 5);
        int shemaa = NDSCalculationType.mapNdsCode(ruleValue);
        fields.get(NDS_CALCULATION_TYPE_FIELD_NAME).setText(String.valueOf(shemaa));
        switch (ruleValue) {
            case 1: {
                fields.get(NDS_PERCENT_FIELD_NAME).setText("18");
                break;
            }
            case 3: {
                fields.get(NDS_PERCENT_FIELD_NAME).setText("10");
                break;
            }
            case 2: {
                fields.get(NDS_PERCENT_FIELD_NAME).setText("20");
                break;
            }
            case 4: {
                fields.get(NDS_PERCENT_FIELD_NAME).setText("0");
                break;
            }
        }
        onChangeNDSType();
        calcNDSAndFillFields(false, true);
        setupNDS();
    }

    /**
     * Fills the payer bank fields from the branch of the chosen payer account. Other payment types
     * then reload payer state with the customer KPP. Type 1 keeps payer and receiver distinct. The
     * payer account id must be numeric and belong to bankData.
     */
    public void onChangePayerAccount() {
        Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();

        // Integer.valueOf throws on an empty id, so this runs only after an account id is stored.
        Account payerAccount = bankData.getAccountById(Integer.valueOf(fields.get(PAYER_ACCOUNT_ID_FIELD_NAME).getText()));
        Branch branch = bankData.getCardLink(payerAccount.getBranchesCustomersId()).getBranch();
        boolean needShowCredit = "1".equals(functionalitySettings.getSetting("Law",
                FunctionalitySettings.SettingKey.LAW_732P.toString())) &&
                !TextUtils.isEmpty(branch.getPaymentGluedName());

        fields.get(PAYER_CORR_ACCOUNT_FIELD_NAME).setText(branch.getCorrAccount());
        fields.get(PAYER_BANK_TYPE_FIELD_NAME).setText(branch.getType());
        fields.get(PAYER_BANK_NAME_FIELD_NAME).setText(needShowCredit
                ? branch.getPaymentGluedName() : branch.getPaymentName());
        fields.get(PAYER_PLACE_TYPE_FIELD_NAME).setText(branch.getPlaceType());
        fields.get(PAYER_PLACE_FIELD_NAME).setText(branch.getPlace());
        fields.get(PAYER_BIC_FIELD_NAME).setText(branch.getBic());
        fields.get(BRANCH_ID_FIELD_NAME).setText(String.valueOf(branch.getId()));
        fields.get(BRANCH_BANK_RECORD_ID_FIELD_NAME).setText(branch.getBankRecordId());
        setupOperCodeVisibility();

        // isLoadingValues true lets setupPayer reload the customer KPP for a non-IE payer.
        if (Integer.valueOf(fields.get(PAYMENT_TYPE_FIELD_NAME).getText()) != 1) {
            setupPayer(true);
        } else {
            final WidgetField payerAccountId = fields.get(PAYER_ACCOUNT_ID_FIELD_NAME);
            final WidgetField receiverAccountId = fields.get(RECEIVER_ACCOUNT_ID_FIELD_NAME);
            final AccountFormField receiverAccountField = (AccountFormField) fields.get(RECEIVER_ACCOUNT_FIELD_NAME);
            List<Account> accounts = bankData.filterAccounts(
                    AccountUtils.getCurrentCustomerId(),
                    new String[]{"RUR"},
                    new int[]{0, 4});
            // With exactly two accounts the receiver becomes the other one. This goes through
            // dictionaryCallback with the receiver field name, which calls onChangeReceiverAccount
            // and not this method, so there is no loop.
            if (accounts.size() == 2 && !TextUtils.isEmpty(payerAccountId.getText())) {
                // Example: accounts with ids 11 and 12 and payer "11" give index 1, so account 12
                // becomes the receiver.
                int index =
                        (String.valueOf(accounts.get(0).getId())).equals(payerAccountId.getText())
                        ? 1
                        : 0;
                final ContentValues cv = new ContentValues();
                cv.put("Value", String.valueOf(accounts.get(index).getId()));
                dictionaryCallback("Account", RECEIVER_ACCOUNT_FIELD_NAME, cv);
            } else if (payerAccountId.getText() != null && payerAccountId.getText().equals(receiverAccountId.getText())) {
                receiverAccountId.setText("");
                receiverAccountField.setText("");
                receiverAccountField.setTitle("");
                receiverAccountField.setDictionary("");
                receiverAccountField.setClickAction("");
                receiverAccountField.setIconName("");
            }
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Updates the operation code and payer state for the new receiver account. For payment type 1
     * it also copies the receiver bank details from that account's branch. The receiver account id
     * must be numeric and the branch found.
     */
    public void onChangeReceiverAccount() {
        setupOperCodeVisibility();
        setupPayer(false);
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        // Type 1 is a transfer between the customer's own accounts, so the bank data comes from
        // bankData rather than a dictionary.
        if (Integer.valueOf(fields.get(PAYMENT_TYPE_FIELD_NAME).getText()) == 1) {
            Account receiverAccount = bankData.getAccountById(
                    Integer.valueOf(fields.get(RECEIVER_ACCOUNT_ID_FIELD_NAME).getText()));
            Branch branch = bankData
                    .getCardLink(receiverAccount.getBranchesCustomersId()).getBranch();
            boolean needShowCredit = "1".equals(functionalitySettings.getSetting("Law",
                    FunctionalitySettings.SettingKey.LAW_732P.toString())) &&
                    branch != null && !TextUtils.isEmpty(branch.getPaymentGluedName());

            fields.get(RECEIVER_BIC_FIELD_NAME).setText(branch.getBic());
            fields.get(RECEIVER_BIC_FIELD_NAME).validate();
            fields.get(RECEIVER_CORR_ACCOUNT_FIELD_NAME).setText(branch.getCorrAccount());
            fields.get(RECEIVER_BANK_TYPE_FIELD_NAME).setText(branch.getType());
            fields.get(RECEIVER_BANK_NAME_FIELD_NAME).setText(branch.getPaymentName());
            fields.get(RECEIVER_BANK_NAME_FIELD_NAME).setText(needShowCredit
                    ? branch.getPaymentGluedName() : branch.getPaymentName());
            fields.get(RECEIVER_PLACE_FIELD_NAME).setText(branch.getPlace());
            fields.get(RECEIVER_PLACE_TYPE_FIELD_NAME).setText(branch.getPlaceType());
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Resets the tax period inputs when the tax pay type changes, then lets setupTax choose which
     * inputs to show.
     */
    public void onChangeTaxType() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        final String taxPayType = fields.get(TAX_PAY_TYPE_FIELD_NAME).getText();
        // Type "1" starts with period code "0" and the period title looked up for "0"; a missing
        // title leaves the description empty.
        if ("1".equals(taxPayType)) {
            String period = PaymentFormatUtils.getTaxPeriodTitle("0");
            fields.get(TAX_PERIOD_CODE_FIELD_NAME).setText("0");
            fields.get(TAX_PERIOD_PARAM_DICT_FIELD_NAME).setText(period != null ? period : "");
        }
        // The period code is rewritten with param1, so type "1" keeps "0" and any other type
        // clears it.
        final String param1Text = "1".equals(taxPayType) ? "0" : "";
        fields.get(TAX_PERIOD_PARAM1_FIELD_NAME).setText(param1Text);
        fields.get(TAX_PERIOD_PARAM2_FIELD_NAME).setText("");
        fields.get(TAX_PERIOD_PARAM3_FIELD_NAME).setText("");
        fields.get(TAX_PERIOD_CODE_FIELD_NAME).setText(param1Text);
        setupTax();
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Runs the click action named in the field's metadata.
     */
    @Override
    public void onClick(View view) {
        final WidgetField field = ((BaseFieldView) view).getFormField();
        ViewTints.invokeMethod(this, field.getClickAction());
    }

    /**
     * The confirm dialog's bundle names the method to run, and the dialog result is passed to it
     * as a boolean argument.
     */
    @Override
    public void onConfirmDialogResult(Bundle args, boolean result) {
        ViewTints.invokeMethod(this, args.getString("MethodName"), result);
    }

    /**
     * Handles counterpart data for the receiver. Empty receiver name and KPP are filled at once.
     * Values that differ from what is on the form go through a confirm dialog. Values that match
     * change nothing. Missing keys read as empty strings.
     */
    public void onContractorDataReceived(Bundle data) {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        final String name = data.getString("Name", "");
        final String kpp = data.getString("KPP", "");

        // 1. Если Получатель и КПП пустые - заполняем данными контрагента
        if (TextUtils.isEmpty(fields.get(RECEIVER_FIELD_NAME).getText())
                && TextUtils.isEmpty(fields.get(RECEIVER_KPP_FIELD_NAME).getText())) {
            // Both fields must be empty; one filled field leads to the comparison below instead.
            setReceiverData(data);

            // 2. Если данные в бандле не совпадают со значениями полей - отображаем confirmDialog
        } else if (!name.equals(fields.get(RECEIVER_FIELD_NAME).getText()) ||
                !kpp.equals(fields.get(RECEIVER_KPP_FIELD_NAME).getText())) {
            final String inn = fields.get(RECEIVER_INN_FIELD_NAME).getText();
            final Context context = recyclerView.getContext();
            final Bundle bundle = new Bundle();
            bundle.putString("Text",
                    context.getString(R.string.change_contractor_data_confirm_text, inn, name, kpp));
            // The received data is copied into the dialog bundle; on a positive result the args
            // handed to the callback are applied by setReceiverData, which reads Name and KPP from
            // them.
            bundle.putAll(data);
            DialogUtils.showBundleDialog((AppCompatActivity) context,
                    bundle,
                    (args, result) -> {
                        if (result) setReceiverData(args);
                    });
        }
    }

    /**
     * Phone becomes required, through the modified flag that validate uses, only when notification
     * is on, email is empty and phone input is enabled; filling the email drops that requirement.
     */
    public void onContractorEmailChange() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        final boolean needContractorNotification =
                "1".equals(fields.get(DO_NOTIFY_CONTRACTOR_FIELD_NAME).getText());
        final boolean isContractorEmailNotSet =
                TextUtils.isEmpty(fields.get(CONTRACTOR_EMAIL_FIELD_NAME).getText());
        // If phone input is disabled, an empty email never makes the phone required.
        final boolean isContractorPhoneRequired = needContractorNotification
                && isContractorEmailNotSet
                && isContractorPhoneAvailable;
        final WidgetField contractorPhoneField = fields.get(CONTRACTOR_PHONE_FIELD_NAME);
        contractorPhoneField.setModified(isContractorPhoneRequired);
        contractorPhoneField.validate();
        contractorPhoneField.setExpandable(true);
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(contractorPhoneField);
    }

    /**
     * Mirror of onContractorEmailChange: an empty phone makes the email required when notification
     * is on and email input is enabled.
     */
    public void onContractorPhoneChange() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        final boolean needContractorNotification =
                "1".equals(fields.get(DO_NOTIFY_CONTRACTOR_FIELD_NAME).getText());
        final boolean isContractorPhoneNotSet =
                TextUtils.isEmpty(fields.get(CONTRACTOR_PHONE_FIELD_NAME).getText());
        final boolean isContractorEmailRequired = needContractorNotification
                && isContractorPhoneNotSet
                && isContractorEmailAvailable;
        final WidgetField contractorEmailField = fields.get(CONTRACTOR_EMAIL_FIELD_NAME);
        contractorEmailField.setModified(isContractorEmailRequired);
        contractorEmailField.validate();
        contractorEmailField.setExpandable(true);
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(contractorEmailField);
    }

    /**
     * Handles the dictionary closing: a chosen item goes to dictionaryCallback, while free text
     * with a field name is written into the field, its title cleared and its change handler run.
     * In both cases the field is then validated and refreshed. The FieldName key must name a form
     * field.
     */
    @Override
    public void onDictionaryClosed(Bundle bundle) {
        Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        String fieldName = bundle.getString("FieldName");
        WidgetField field = fields.get(fieldName);
        // A bundle with neither item data nor text only gets the validate and refresh below.
        if (bundle.containsKey("DictionaryItemData")) {
            onDictionaryItemChosen(bundle);
        } else if (bundle.containsKey("Text") && bundle.containsKey("FieldName")) {
            // Clearing the title drops any caption left over from a previous dictionary choice.
            field.setText(bundle.getString("Text"));
            field.setTitle("");
            String onChange = field.getChangeHandler();
            if (!TextUtils.isEmpty(onChange)) {
                ViewTints.invokeMethod(this, onChange);
            }
        }
        // Reached for both outcomes, so a field set by a dictionary item is validated here again
        // after dictionaryCallback.
        field.validate();
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fields.get(fieldName));
    }

    /**
     * Closing the dictionary without a choice still validates the field, so a required empty field
     * shows its error.
     */
    @Override
    public void onDictionaryDismissed(Bundle bundle) {
        Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        String fieldName = bundle.getString("FieldName");
        fields.get(fieldName).validate();
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fields.get(fieldName));
    }

    /**
     * Splits the document date text into three parts and stores them;
     * PaymentFormatUtils.splitDateParts must return at least three entries. setupDocDateParam
     * joins them back.
     */
    public void onDocDateParamChange() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        String[] dateParts = PaymentFormatUtils.splitDateParts(
                fields.get(DOC_DATE_PARAM_FIELD_NAME).getText());
        fields.get(DOC_DATE_PARAM1_FIELD_NAME).setText(dateParts[0]);
        fields.get(DOC_DATE_PARAM2_FIELD_NAME).setText(dateParts[1]);
        fields.get(DOC_DATE_PARAM3_FIELD_NAME).setText(dateParts[2]);
    }

    // Обработчик изменения признака срочного платежа

    public void onIsUrgentChange() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        final boolean isPaymentUrgent = "1".equals(fields.get(IS_URGENT_FIELD_NAME).getText());
        // Urgent payments get the literal code "4"; otherwise the default item's code, or an empty
        // string when that item is null.
        final String sendTypeCode = isPaymentUrgent
                ? "4"
                : defaultSendTypeDictItem != null ? defaultSendTypeDictItem.getCode() : "";
        // Descriptions come from the matching item and fall back to an empty string for a null
        // item.
        final String sendTypeName = isPaymentUrgent
                ? urgentlySendTypeDictItem != null ? urgentlySendTypeDictItem.getDescription() : ""
                : defaultSendTypeDictItem != null ? defaultSendTypeDictItem.getDescription() : "";
        fields.get(SEND_TYPE_CODE_FIELD_NAME).setText(sendTypeCode);
        fields.get(SEND_TYPE_FIELD_NAME).setText(sendTypeName);
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fields.get(SEND_TYPE_CODE_FIELD_NAME));
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fields.get(SEND_TYPE_FIELD_NAME));
    }

    /**
     * Runs the method named by the field's data source, which doubles as its lost-focus handler.
     */
    @Override
    public void onLostFocus(View view) {
        final WidgetField field = ((BaseFieldView) view).getFormField();
        ViewTints.invokeMethod(this, field.getDataSource());
    }

    /**
     * Reacts to an edited NDS amount. The calculation type is switched to manual 0 and its
     * template rebuilt. An NDS equal to or above the amount raises the alert; otherwise the
     * percent is derived from the NDS. Example: amount 120 and NDS 30 give 100 * 30 / 90, about
     * 33.33 percent.
     */
    public void onNDSLostFocus() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        Double sum = ValueParser.asDouble(fields.get(NDS_FIELD_NAME).getText(), 0.0d);
        // Comparing with savedNDS stops a focus change without an edit from switching the type.
        if (sum.compareTo(savedNDS) != 0) {
            // Switching to manual happens before the amount check, so even an NDS that triggers
            // the alert leaves the form in type 0.
            fields.get(NDS_CALCULATION_TYPE_FIELD_NAME)
                    .setText(String.valueOf(0));
            onChangeNDSType();
            Double amount = ValueParser.asDouble(fields.get(AMOUNT_FIELD_NAME).getText(), 0.0);
            // The alert path does not call saveNDS until the tooltip listener recalculates.
            if (sum.compareTo(amount) >= 0) {
                showTooBigNDSAlert();
            } else {
                calcNDSAndFillFields(true, true);
            }
        }
    }

    /**
     * Reacts to an edited percent: the type becomes manual 0 and the NDS is recalculated from the
     * percent. Example: amount 120 and 10 percent give 120 * 10 / 110, about 10.91.
     */
    public void onNDSPercentLostFocus() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        // Skipped when the parsed percent equals savedNDSPercent, so "20" and "20.0" count as no
        // change.
        if (ValueParser.asDouble(fields.get(NDS_PERCENT_FIELD_NAME).getText(), 0.0d).compareTo(savedNDSPercent) != 0) {
            fields.get(NDS_CALCULATION_TYPE_FIELD_NAME)
                    .setText(String.valueOf(0));
            onChangeNDSType();
            calcNDSAndFillFields(false, true);
        }
    }

    /**
     * Shows and requires the email and phone inputs that are enabled when notification is on, and
     * hides and releases both when it is off; groups are rebuilt because labels change.
     */
    public void onNotifyContractorStateChange() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        final boolean needContractorNotification =
                "1".equals(fields.get(DO_NOTIFY_CONTRACTOR_FIELD_NAME).getText());
        final WidgetField contractorEmailField = fields.get(CONTRACTOR_EMAIL_FIELD_NAME);
        final WidgetField contractorPhoneField = fields.get(CONTRACTOR_PHONE_FIELD_NAME);
        contractorEmailField.setLabelVisible(isContractorEmailAvailable && needContractorNotification);
        contractorPhoneField.setLabelVisible(isContractorPhoneAvailable && needContractorNotification);
        contractorEmailField.setModified(isContractorEmailAvailable && needContractorNotification);
        contractorPhoneField.setModified(isContractorPhoneAvailable && needContractorNotification);
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).rebuildVisibleGroups();
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(contractorEmailField);
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(contractorPhoneField);
    }

    /**
     * Chooses the follow-up for a receiver BIC change. A known old BIC that differs asks the
     * controller for bank data by the new BIC. No old BIC with the remote-corresp flag set tries
     * the remote correspondent's corr account. Every other case checks the current corr account.
     */
    public void onReceiverBicChange() {
        Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        final String newBicValue = fields.get(RECEIVER_BIC_FIELD_NAME).getText();
        // The new BIC must not be null, since equals is called on it.
        if (oldReceiverBicValue != null && !newBicValue.equals(oldReceiverBicValue)) {
            ((PaymentEditFormController) ((ControllerProvider) recyclerView.getContext()).getController()).requestBankRuDataByBIC(newBicValue, true);
        } else if (oldReceiverBicValue == null && isNeedCheckRemoteCorrespCorrAccount) {
            // Reached after construction or a BankRu choice only when
            // isNeedCheckRemoteCorrespCorrAccount is still true.
            checkRemoteCorrespCorrAccount();
        }
        else {
            // Also reached when the BIC is unchanged, which re-validates the corr account against
            // the session.
            checkCurrentCorrAccount();
        }
    }

    /**
     * Delegates so the traffic light check runs only for a changed INN.
     */
    public void onReceiverINNLostFocus() {
        checkReceiverINNIfNeeded();
    }

    /**
     * Makes the template name follow the receiver name and records it as saved, so
     * onTemplateNameLostFocus does not treat this as a user edit.
     */
    public void onReceiverNameChange() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        fields.get(TEMPLATE_NAME_FIELD_NAME).setText(fields.get(RECEIVER_FIELD_NAME).getText());
        fields.get(TEMPLATE_NAME_FIELD_NAME).validate();
        saveTemplateName();
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fields.get(TEMPLATE_NAME_FIELD_NAME));
    }

    /**
     * Stores the picked date in the named field, as formatted text for TAX_DATE fields and as an
     * epoch millis string otherwise, then validates it and runs its change handler. A missing Date
     * key gives 0 from Bundle.getLong.
     */
    @Override
    public void onSelectDate(Bundle args) {
        String fieldName = args.getString("FieldName");
        long date = args.getLong("Date");

        Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        WidgetField field = fields.get(fieldName);
        // An unknown field name skips the update but still reaches the payment-type check below.
        if (field != null) {
            field.setText(
                    field.getValueType() == FieldType.TAX_DATE
                            ? DateUtils.formatDateOrPlaceholder(date)
                            : String.valueOf(date));
            field.validate();
            final String onChange = field.getChangeHandler();
            if (!TextUtils.isEmpty(onChange)) {
                ViewTints.invokeMethod(this, onChange);
            }
            ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fields.get(fieldName));
        }
        // Only the document date on payment type 2 decides whether the income type code is shown;
        // the payment type must hold digits for Integer.valueOf.
        if (Integer.valueOf(fields.get(PAYMENT_TYPE_FIELD_NAME).getText()) == 2
                && fieldName.equals(DOCUMENT_DATE_FIELD_NAME)) {
            setupIncomeTypeCodeVisibility(date);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Turns the tax period date into the three tax period parameters; empty text passes null to
     * PaymentFormatUtils.formatDateParts, whose result must have at least three entries.
     */
    public void onTaxPeriodDateChange() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        final String fieldText = fields.get(TAX_PERIOD_DATE_FIELD_NAME).getText();
        // Non-empty text must be an epoch millis number, or Long.valueOf throws.
        final Long date = !TextUtils.isEmpty(fieldText) ? Long.valueOf(fieldText) : null;
        String[] dateParts = PaymentFormatUtils.formatDateParts(date);
        fields.get(TAX_PERIOD_PARAM1_FIELD_NAME).setText(dateParts[0]);
        fields.get(TAX_PERIOD_PARAM2_FIELD_NAME).setText(dateParts[1]);
        fields.get(TAX_PERIOD_PARAM3_FIELD_NAME).setText(dateParts[2]);
    }

    /**
     * Half-year, month and quarter pickers all write the second parameter; setupTax reads it back
     * into the picker that matches the period code.
     */
    public void onTaxPeriodHalfYearChange() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        fields.get(TAX_PERIOD_PARAM2_FIELD_NAME).setText(fields.get(TAX_PERIOD_HALF_YEAR_FIELD_NAME).getText());
    }

    public void onTaxPeriodMonthChange() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        fields.get(TAX_PERIOD_PARAM2_FIELD_NAME).setText(fields.get(TAX_PERIOD_MONTH_FIELD_NAME).getText());
    }

    public void onTaxPeriodQuarterChange() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        fields.get(TAX_PERIOD_PARAM2_FIELD_NAME).setText(fields.get(TAX_PERIOD_QUARTER_FIELD_NAME).getText());
    }

    /**
     * The year goes to the third parameter, which setupTax reads back for any period code other
     * than empty or "0".
     */
    public void onTaxPeriodYearChange() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        fields.get(TAX_PERIOD_PARAM3_FIELD_NAME).setText(fields.get(TAX_PERIOD_YEAR_FIELD_NAME).getText());
    }

    /**
     * Reacts to leaving the template name field. When a previously filled name is emptied, the
     * save-as-template flag is turned off. Any change becomes the new saved name.
     * savedTemplateName must not be null.
     */
    public void onTemplateNameLostFocus() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        String templateName = fields.get(TEMPLATE_NAME_FIELD_NAME).getText();
        if (!savedTemplateName.equals(templateName)) {
            // Typing a name where there was none does not switch the flag on.
            if (!TextUtils.isEmpty(savedTemplateName) && TextUtils.isEmpty(templateName)) {
                fields.get(ADD_AS_TEMPLATE_FIELD_NAME).setText("0");
                ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fields.get(ADD_AS_TEMPLATE_FIELD_NAME));
                onAddAsTemplateStateChange();
            }
            saveTemplateName();
        }
    }

    /**
     * Replaces the whole ground with the GROUND text returned by the ZHKU form; a missing key
     * gives an empty ground.
     */
    public void onZHKUInputResult(Bundle data) {
        String ground = data.getString("GROUND", "");
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        fields.get(GROUND_FIELD_NAME).setText(ground);
        fields.get(GROUND_FIELD_NAME).validate();
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fields.get(GROUND_FIELD_NAME));
    }

    /**
     * Opens the ZHKU form with the current ground under the key GROUND, the same key
     * onZHKUInputResult reads; request code 90 identifies the result. The context must be an
     * Activity.
     */
    public void openZHKUForm() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        final String ground = fields.get(GROUND_FIELD_NAME).getText();
        final Intent intent = new Intent(recyclerView.getContext(), ZHKUPaymentFormActivity.class);
        intent.putExtra("GROUND", ground);
        ((Activity) recyclerView.getContext())
                .startActivityForResult(intent, 90);
    }

    /**
     * The controller must implement IDocumentEditFormController; updateDocumentNumber writes a
     * number into the DocumentNumber field.
     */
    public void requestDocumentNumber() {
        ((IDocumentEditFormController) ((ControllerProvider) recyclerView.getContext())
                .getController()).requestDocumentNumber();
    }

    /**
     * Asks the controller to link a remote correspondent for the receiver INN.
     */
    public void requestLinkRemoteCorresp() {
        Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        String inn = fields.get(RECEIVER_INN_FIELD_NAME).getText();
        // Same 10-or-12 length rule as checkReceiverByINN; other lengths send nothing.
        if (TextUtils.isEmpty(inn) || (inn.length() != 10 && inn.length() != 12)) { return; }

        ((PaymentEditFormController) ((ControllerProvider) recyclerView.getContext())
                .getController()).requestLinkRemoteCorresp(inn);

    }

    /**
     * Unreadable texts are stored as 0, so an empty field later compares equal to a typed 0.
     */
    public void saveNDS() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        savedNDS = ValueParser.asDouble(fields.get(NDS_FIELD_NAME).getText(), 0.0);
        savedNDSPercent = ValueParser.asDouble(fields.get(NDS_PERCENT_FIELD_NAME).getText(), 0.0);
    }

    /**
     * Makes the current INN the baseline for isReceiverINNChanged.
     */
    public void saveReceiverINN() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        savedReceiverINN = fields.get(RECEIVER_INN_FIELD_NAME).getText();
    }

    /**
     * Value that setupPayerINN writes back into the payer INN when Stat1256 does not allow editing
     * it.
     */
    public void setOriginalPayerINN(String originalPayerINN) {
        this.originalPayerINN = originalPayerINN;
    }

    /**
     * Mirrors the customs office code into the first tax period parameter; setupTax copies it back
     * for tax pay type "2".
     */
    public void setTaxParamByCustomsOfficeCode() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        final String customsOfficeCode = fields.get(CUSTOMS_OFFICE_CODE_FIELD_NAME).getText();
        fields.get(TAX_PERIOD_PARAM1_FIELD_NAME).setText(customsOfficeCode);
    }

    /**
     * Fills the tax period parameters from the period code chosen in the dictionary, then
     * refreshes the period inputs through setupTax.
     */
    public void setTaxParamsByDict() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        final String taxPeriodCode = fields.get(TAX_PERIOD_CODE_FIELD_NAME).getText();
        final String param1 = "".equals(taxPeriodCode) ? "" : taxPeriodCode;
        // Only the code "ГД" presets the second parameter to "00"; every other code clears it.
        final String param2 = "ГД".equals(taxPeriodCode) ? "00" : "";
        fields.get(TAX_PERIOD_PARAM1_FIELD_NAME).setText(param1);
        fields.get(TAX_PERIOD_PARAM2_FIELD_NAME).setText(param2);
        fields.get(TAX_PERIOD_PARAM3_FIELD_NAME).setText("");
        setupTax();
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Applies the traffic light answer: the INN field hidden by checkReceiverINNIfNeeded becomes
     * visible again, and the report row shows only for a color that TrafficLightHelper treats as
     * active.
     */
    public void setTrafficLight(Bundle data) {
        String colorKey = data.getString("TRAFFIC_LIGHT_COLOR");
        String report = data.getString("TRAFFIC_LIGHT_DESCRIPTION");
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        fields.get(RECEIVER_INN_FIELD_NAME).setVisible(true);
        fields.get(TRAFFIC_LIGHT_REPORT_FIELD_NAME).setText(report);
        fields.get(TRAFFIC_LIGHT_REPORT_FIELD_NAME).setColorKey(colorKey);
        fields.get(TRAFFIC_LIGHT_REPORT_FIELD_NAME).setLabelVisible(true);
        // The report text and color are stored even when the row stays hidden.
        boolean visible = TrafficLightHelper.isActiveLightState(colorKey);
        fields.get(TRAFFIC_LIGHT_REPORT_FIELD_NAME).setVisible(visible);
        String focusedField = Keyboard.getFocusedFieldName((Activity) recyclerView.getContext());
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fields.get(TRAFFIC_LIGHT_REPORT_FIELD_NAME));
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fields.get(RECEIVER_INN_FIELD_NAME));
        if (!TextUtils.isEmpty(focusedField)) {
            fields.get(focusedField).setMultiSelect(true);
            ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fields.get(focusedField));
        }
    }

    /**
     * Shows the notify-contractor switch only when email or phone notification is enabled and the
     * card is not blocked, then applies the switch's current state to the inputs.
     */
    public void setupContractorNotification() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        final boolean isInputFieldsVisible = isContractorEmailAvailable || isContractorPhoneAvailable;
        final WidgetField notifyField = fields.get(DO_NOTIFY_CONTRACTOR_FIELD_NAME);
        // Only the label is hidden for a blocked card; the switch value is kept and still feeds
        // onNotifyContractorStateChange.
        notifyField.setLabelVisible(isInputFieldsVisible && !bankData.getCard().isBlocked());
        onNotifyContractorStateChange();
    }

    /**
     * Joins the three document date parts into DocDateParam through
     * PaymentFormatUtils.joinDottedIfValidDate; the reverse of onDocDateParamChange.
     */
    public void setupDocDateParam() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        final String date1 = fields.get(DOC_DATE_PARAM1_FIELD_NAME).getText();
        final String date2 = fields.get(DOC_DATE_PARAM2_FIELD_NAME).getText();
        final String date3 = fields.get(DOC_DATE_PARAM3_FIELD_NAME).getText();
        fields.get(DOC_DATE_PARAM_FIELD_NAME).setText(PaymentFormatUtils.joinDottedIfValidDate(date1, date2, date3));
    }

    /**
     * Shows the income type code when the LAW_5286U setting holds a start date in millis and
     * DateUtils.periodDiff of the given date against it is not negative; a missing or unreadable
     * setting hides it. The code is cleared when hidden, and the result tells the caller whether
     * it is shown.
     */
    public boolean setupIncomeTypeCodeVisibility(Long date) {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        final Long minLimitDate = ValueParser.asLong(
                functionalitySettings.getSetting("Law", FunctionalitySettings.SettingKey.LAW_5286U.toString()),
                null);
        // minLimitDate null short-circuits, so periodDiff is never called without a limit.
        final boolean incomeTypeCodeIsVisible = minLimitDate != null && DateUtils.periodDiff(date, minLimitDate) >= 0;
        fields.get(INCOME_TYPE_CODE_FIELD_NAME).setLabelVisible(incomeTypeCodeIsVisible);
        if (!incomeTypeCodeIsVisible) {
            fields.get(INCOME_TYPE_CODE_FIELD_NAME).setText("");
        }
        return incomeTypeCodeIsVisible;
    }

    /**
     * The NDS dictionary button is enabled only for rule 5, which is also what an empty or
     * unreadable rule reads as; groups are rebuilt and the NDS row refreshed.
     */
    public void setupNDS() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        int ruleValue = ValueParser.asInt(fields.get(NDS_RULE_FIELD_NAME).getText(), 5);
        // The NDS field must have a dictionary attached, as getDictionary is used directly.
        fields.get(NDS_FIELD_NAME).getDictionary().setEnabled(ruleValue == 5);
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).rebuildVisibleGroups();
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fields.get(NDS_FIELD_NAME));
    }

    // Вставляет код вида операции в начало основания платежа: "{VO...} "
    public void setupNDS138() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();

        String ground = fields.get(GROUND_FIELD_NAME).getText();
        String operCode = fields.get(OPER_CODE_FIELD_NAME).getText();

        // voTemplatePattern decides what counts as an existing operation code prefix; group 1 of
        // its first match is the prefix to remove.
        Matcher templateVO = PaymentFormatUtils.voTemplatePattern.matcher(ground);

        final String vo = templateVO.find() ? templateVO.group(1) : null;
        if (vo != null) {
            // The prefix is cut by length from the start, so group 1 is expected to match at index
            // 0. A following space is removed too, but only when more than one character remains.
            ground = ground.substring(vo.length());
            if (ground.length() > 1 && ground.charAt(0) == ' ')
                ground = ground.substring(1);
        }

        // Example: operation code "10100" and ground "Rent" give "{VO10100} Rent"; an empty code
        // leaves the ground with its old prefix removed.
        final String newGround = !TextUtils.isEmpty(operCode)
                ? "{VO".concat(operCode).concat("} ").concat(ground)
                : ground;
        fields.get(GROUND_FIELD_NAME).setText(newGround);
        fields.get(GROUND_FIELD_NAME).validate();
        fields.get(GROUND_FIELD_NAME).setExpandable(true);
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(fields.get(GROUND_FIELD_NAME));
    }

    // Показ и скрытие кода вида операции

    public boolean setupOperCodeVisibility() {
        // Decides from the account prefixes whether the operation code applies and returns that
        // answer.
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        boolean isNotResidents = true;
        // With no prefixes configured every payment counts as resident, so the code is hidden and
        // cleared.
        if (!nonResidentsPrefixes.isEmpty()) {
            String payerAccount = fields.get(PAYER_ACCOUNT_FIELD_NAME).getText();
            String receiverAccount = fields.get(RECEIVER_ACCOUNT_FIELD_NAME).getText();
            for (String prefix : nonResidentsPrefixes)
                if (payerAccount.startsWith(prefix) || receiverAccount.startsWith(prefix)) {
                    isNotResidents = false;
                    break;
                }
        }
        final WidgetField field = fields.get(OPER_CODE_FIELD_NAME);
        int paymentType = ValueParser.asInt(fields.get(PAYMENT_TYPE_FIELD_NAME).getText(), 0);
        // A match on either the payer or the receiver account counts; payment type 1 still keeps
        // the field hidden.
        final boolean operCodeFieldIsVisible = !isNotResidents
                && paymentType != 1;
        field.setLabelVisible(operCodeFieldIsVisible);
        // For type 1 with a non-resident match the hidden field is filled with "60070"; other
        // non-resident cases keep what the user picked.
        if (isNotResidents) field.setText("");
        else if (paymentType == 1) field.setText("60070");

        // The ground prefix is rebuilt from the code just set, so clearing the code also strips
        // the prefix.
        setupNDS138();

        int position = ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).indexOfGroup(field.getGroupField());
        recyclerView.getAdapter().notifyItemChanged(position);

        // True when a prefix matched, even for payment type 1 where the field stays hidden.
        return !isNotResidents;
    }

    /**
     * Recomputes payer state in a fixed order: name editability, account picker visibility,
     * whether the name is required, then the KPP value and visibility. isLoadingValues true
     * reloads the customer's KPP for a non-IE payer; false leaves that KPP as it is.
     */
    public void setupPayer(boolean isLoadingValues) {
        setupPayerNameEditability();
        setupPayerAccountBtnVisibility();
        setupAddAddressBtnVisibility();
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        final WidgetField kppField = fields.get(PAYER_KPP_FIELD_NAME);
        final String payerAccount = fields.get(PAYER_ACCOUNT_FIELD_NAME).getText();
        final boolean isIE = isPayerIE();
        boolean isStatusIndicator = false;
        // IE payers get a KPP by payment type: "0" for type 3 and "" otherwise. A typed KPP is
        // kept only on type 3 with a Stat1256 status in the configured list. Example: KPP "123"
        // with a listed status stays "123", and without it becomes "0".
        if (isIE) {
            int paymentType = ValueParser.asInt(fields.get(PAYMENT_TYPE_FIELD_NAME).getText(), 0);
            String kpp = paymentType == 3 ? PAYER_KPP_IE_BUDGET_DEFAULT_VALUE
                    : PAYER_KPP_IE_CONTRACTOR_DEFAULT_VALUE;
            if (paymentType == 3)
                isStatusIndicator = checkStat1256ForInnOrKpp();
            kpp = !TextUtils.isEmpty(kppField.getText()) && isStatusIndicator ? kppField.getText()
                    : kpp;
            kppField.setText(kpp);
        } else if (isLoadingValues) {
            // Non-IE payers get the customer KPP only while values are being loaded, so a KPP
            // typed later survives amount or receiver changes.
            kppField.setText(bankData.getCustomer(AccountUtils.getCurrentCustomerId()).getKpp());
        }
        // An IE payer sees the KPP only with a qualifying status; a non-IE payer sees it once a
        // payer account is chosen.
        boolean kppFieldVisible = isIE && isStatusIndicator
                || !isIE && !TextUtils.isEmpty(payerAccount);
        kppField.setLabelVisible(kppFieldVisible);
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).rebuildVisibleGroups();
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).refreshField(kppField);
    }

    /**
     * On payment type 3 the payer INN is editable only for a Stat1256 status in the configured
     * list; without such a status the stored original INN is written back. Other payment types
     * leave the field alone.
     */
    public void setupPayerINN() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        if (ValueParser.asInt(fields.get(PAYMENT_TYPE_FIELD_NAME).getText(), 0) == 3) {
            final WidgetField payerINNField = fields.get(PAYER_INN_FIELD_NAME);
            boolean isStatusIndicator = checkStat1256ForInnOrKpp();
            // Restoring the original INN undoes edits made while a qualifying status was selected.
            payerINNField.setEnabled(isStatusIndicator);
            if (!isStatusIndicator)
                payerINNField.setText(originalPayerINN);
        }
    }

    // Установка параметров банка получателя

    public void setupReceiverBank() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        String bankName = fields.get(RECEIVER_BANK_NAME_FIELD_NAME).getText();
        // The BIC field's title shows the bank name, so the bank name must be set before this
        // runs, as the BankRu and RemoteCorresp cases do.
        fields.get(RECEIVER_BIC_FIELD_NAME).setTitle(bankName);
        // An empty BIC skips the corr account checks and the bank data request.
        if (!TextUtils.isEmpty(fields.get(RECEIVER_BIC_FIELD_NAME).getText())) {
            onReceiverBicChange();
        }
    }

    /**
     * Shows Reserv23 when the LAW_383P setting holds a date in millis and DateUtils.periodDiff of
     * today against it is not negative; otherwise hides and clears it. Returns whether it is
     * shown.
     */
    public boolean setupReserv23Visibility() {
        final Long minLimitDate = ValueParser.asLong(
                functionalitySettings.getSetting("Law", FunctionalitySettings.SettingKey.LAW_383P.toString()),
                null);
        // A missing or unreadable setting hides the field.
        final boolean reserv23IsVisible = minLimitDate != null && DateUtils.periodDiff(DateUtils.getTodayMillis(), minLimitDate) >= 0;
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        fields.get(RESERV_23_FIELD_NAME).setLabelVisible(reserv23IsVisible);
        if (!reserv23IsVisible) {
            fields.get(RESERV_23_FIELD_NAME).setText("");
        }
        return reserv23IsVisible;
    }

    /**
     * Shows the tax period inputs that fit the tax pay type and period code and loads them from
     * the stored parameters. Types other than "1" and "2" only rebuild groups. The type text must
     * not be null, since switch on a null String throws.
     */
    public void setupTax() {
        final Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        final String type = fields.get(TAX_PAY_TYPE_FIELD_NAME).getText();
        final String period = fields.get(TAX_PERIOD_CODE_FIELD_NAME).getText();
        final String param1 = fields.get(TAX_PERIOD_PARAM1_FIELD_NAME).getText();
        final String param2 = fields.get(TAX_PERIOD_PARAM2_FIELD_NAME).getText();
        final String param3 = fields.get(TAX_PERIOD_PARAM3_FIELD_NAME).getText();
        switch (type) {
            case "1": {
                // Example: code "КВ" shows the quarter picker with param2 and the year picker with
                // param3; "МС" and "ПЛ" do the same with the month and half-year pickers. Any code
                // other than "" or "0" shows the year.
                boolean isMonthField = "МС".equals(period);
                boolean isYearPeriodField = !"".equals(period) && !"0".equals(period);
                boolean isHalfYearPeriodField = "ПЛ".equals(period);
                boolean isQuarterPeriodField = "КВ".equals(period);
                boolean isDatePeriodField = "".equals(period);
                fields.get(TAX_PERIOD_MONTH_FIELD_NAME).setText(isMonthField ? param2 : "");
                fields.get(TAX_PERIOD_MONTH_FIELD_NAME).setLabelVisible(isMonthField);
                fields.get(TAX_PERIOD_YEAR_FIELD_NAME).setText(isYearPeriodField ? param3 : "");
                fields.get(TAX_PERIOD_YEAR_FIELD_NAME).setLabelVisible(isYearPeriodField);
                fields.get(TAX_PERIOD_HALF_YEAR_FIELD_NAME).setText(isHalfYearPeriodField ? param2 : "");
                fields.get(TAX_PERIOD_HALF_YEAR_FIELD_NAME).setLabelVisible(isHalfYearPeriodField);
                fields.get(TAX_PERIOD_QUARTER_FIELD_NAME).setText(isQuarterPeriodField ? param2 : "");
                fields.get(TAX_PERIOD_QUARTER_FIELD_NAME).setLabelVisible(isQuarterPeriodField);
                // An empty code means a full date; it is parsed from the three parameters and
                // stored as millis, or left empty when PaymentFormatUtils.parseDate returns null.
                Long date = isDatePeriodField ? PaymentFormatUtils.parseDate(param1, param2, param3) : null;
                fields.get(TAX_PERIOD_DATE_FIELD_NAME).setText(date != null ? date.toString() : "");
                fields.get(TAX_PERIOD_DATE_FIELD_NAME).setLabelVisible(isDatePeriodField);
                // Code "0", set by onChangeTaxType for type "1", locks the period dictionary.
                fields.get(TAX_PERIOD_CODE_FIELD_NAME).getDictionary().setEnabled(!"0".equals(period));
                fields.get(TAX_PERIOD_PARAM_DICT_FIELD_NAME).setLabelVisible(true);
                fields.get(CUSTOMS_OFFICE_CODE_FIELD_NAME).setLabelVisible(false);
                break;
            }
            // Type "2" swaps the period dictionary for the customs office code, loaded from
            // param1.
            case "2": {
                fields.get(TAX_PERIOD_CODE_FIELD_NAME).getDictionary().setEnabled(false);
                fields.get(TAX_PERIOD_PARAM_DICT_FIELD_NAME).setLabelVisible(false);
                fields.get(CUSTOMS_OFFICE_CODE_FIELD_NAME).setText(param1);
                fields.get(CUSTOMS_OFFICE_CODE_FIELD_NAME).setLabelVisible(true);
                break;
            }
        }
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).rebuildVisibleGroups();
    }

    /**
     * Applies the save-as-template state first, then records the current name so later lost-focus
     * checks compare against it.
     */
    public void setupTemplateName() {
        onAddAsTemplateStateChange();
        saveTemplateName();
    }

    /**
     * Despite the name, this makes the ground required when the current customer has the ZHKU
     * payment feature enabled, and optional otherwise.
     */
    public void setupZHKUBtnVisibility() {
        boolean isVisible = bankData.getCustomer(AccountUtils.getCurrentCustomerId()).getServiceSettings().isEnabled(FeatureSettings.Feature.ZHKU_PAYMENT);
        Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        fields.get(GROUND_FIELD_NAME).setRequired(isVisible);
    }

    /**
     * The report label is shown while the report field is not marked modified and hidden once it
     * is; the whole group row is redrawn.
     */
    public void showHideTrafficLightReport() {
        Map<String, WidgetField> fields = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        fields.get(TRAFFIC_LIGHT_REPORT_FIELD_NAME).setLabelVisible(!fields.get(TRAFFIC_LIGHT_REPORT_FIELD_NAME).isModified());
        int position = ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).indexOfGroup(fields.get(TRAFFIC_LIGHT_REPORT_FIELD_NAME).getGroupField());
        recyclerView.getAdapter().notifyItemChanged(position);
    }

    /**
     * Writes the new number into DocumentNumber and redraws the whole list; the field must exist
     * in the map.
     */
    @Override
    public void updateDocumentNumber(String newNumber) {
        ((WidgetField) ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey().get(DOCUMENT_NUMBER_FIELD_NAME)).setText(newNumber);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

}
