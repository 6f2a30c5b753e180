/*
 * Builds selection lists of code and label pairs from a dictionary identifier. getItems sends
 * identifiers that depend on the fragment's arguments Bundle or on the ClientProfile (accounts,
 * companies, branches, statuses and passed-in item lists) to instance methods. It passes any other
 * identifier to the static getCommonDictionary, which assembles fixed lists from string resources
 * and returns null when it does not recognise the name. Callers must put the expected keys into
 * the fragment's arguments before asking, and several lists throw IllegalArgumentException when
 * their DICTIONARY_ITEMS entry is missing. Each call builds a new list.
 */
package app.ui2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.fragment.app.Fragment;

import app.account.AccountUtils;
import app.account.DateUtils;
import app.account.PaymentFormatUtils;
import app.account.StatusColors;
import app.services.KeystoreCipherHelper;

import com.valritix.mbcphone.elbetor.ElbeTorManager;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.Branch;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.FeatureSettings;
import com.valritix.mbcphone.structures.SimpleDictItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The instance methods read the fragment's arguments and resolve strings through the fragment at
 * call time, so results follow whatever arguments the fragment holds then; the static lists only
 * need a Context.
 */
public class DictionaryProvider {

    /**
     * Supplies the arguments Bundle, the Context for the argument-driven lists and the label
     * strings; fragment.getString needs the fragment to be attached to a host.
     */
    private Fragment fragment;
    /**
     * Source of customers and accounts for the Account, Companies and Branches lists.
     */
    private ClientProfile repository;

    public DictionaryProvider(Fragment fragment, ClientProfile repository) {
        this.fragment = fragment;
        this.repository = repository;
    }

    /**
     * The switch compares dictionaryId exactly and case-sensitively, and a null identifier makes
     * the String switch throw NullPointerException. The result is null when the default route
     * reaches a name getCommonDictionary does not handle.
     */
    public List<Pair<String, String>> getItems(String dictionaryId) {
        List<Pair<String, String>> json;

        switch (dictionaryId) {

            case "Account":
                json = getAccountItems();
                break;

            case "Companies":
                json = getCompanyItems();
                break;

            case "Categories":
                json = getCategoryItems();
                break;

            case "Statuses":
                json = getStatusItems();
                break;

            case "DocumentsTypes":
                json = getDocumentTypeItems();
                break;

            // FileFormat and TimeTermUnit both read SimpleDictItem entries from the arguments, so
            // their content depends entirely on what the caller stored under DICTIONARY_ITEMS.
            case "FileFormat":
                json = getSimpleDictItems();
                break;

            case "QrCodeTypes":
                json = getQrCodeTypeItems();
                break;

            case "TimeTermUnit":
                json = getSimpleDictItems();
                break;

            case "Branches":
                json = getBranchItems();
                break;

            default:
                // The default branch passes fragment.getContext() as the Context for the shared fixed
                // lists.
                json = getCommonDictionary(fragment.getContext(), dictionaryId);
                break;
        }

        return json;
    }

    /**
     * Static so the fixed lists can be built with only a Context, which serves string lookups and,
     * for PCKeyProtectionType, the biometrics check; Quarters, Years and HalfYears ignore it.
     * Names match exactly, and a null name throws NullPointerException from the switch.
     */
    public static List<Pair<String, String>> getCommonDictionary(Context context, String dictionary) {
        switch (dictionary) {
            case "DistributionFormat":
                return getFormatItems(context);

            case "DistributionPeriod":
                return getPeriodItems(context);

            case "TaxPayType":
                return getTaxPayTypeItems(context);

            case "TaxPeriodParam":
                return getTaxPeriodItems(context);

            case "IndicationOfAmount":
                return getAmountIndicationItems(context);

            case "Months":
                return getMonthItems(context);

            case "Quarters":
                return getQuarterItems();

            case "Years":
                return getYearItems();

            case "HalfYears":
                return getHalfYearItems();

            case "PaymentNDS":
                return getNdsItems(context);

            case "OperationType":
                return getOperationTypeItems(context);

            case "BillNDS":
                return getBillNdsItems(context);

            case "ZHKUConsumerType":
                return getConsumerTypeItems(context);

            case "PushHistoryType":
                return getPushHistoryItems(context);

            case "FilingAccept":
                return getFilingAcceptItems(context);

            case "ActOfAcceptanceNDS":
                return getNdsActItems(context);

            case "FilingDocumentType":
                return getFilingTypeItems(context);

            case "PCKeyProtectionType":
                return getKeyProtectionItems(context);

            case "RestrictionActionSign":
                return getRestrictionSignItems(context);

            case "SbpOperationStatuses":
                return getSbpStatusItems(context);

            case "QrCodeStatuses":
                return getQrStatusItems(context);
        }

        // Unknown names fall through to null rather than an empty list, so callers must check for
        // null.
        return null;
    }

    /**
     * Needs an Integer ArrayList under DICTIONARY_ITEMS. Each status code becomes the value as its
     * decimal string (7 becomes "7"), and StatusColors supplies the label. A missing key or a null
     * list both raise IllegalArgumentException.
     */
    private List<Pair<String, String>> getStatusItems() {
        Bundle extras = getArgumentsBundle();
        if (extras == null || !extras.containsKey("DICTIONARY_ITEMS")) {
            throw new IllegalArgumentException("Statuses dictionary expected items as Integer's ArrayList!");
        }

        List<Integer> items = extras.getIntegerArrayList("DICTIONARY_ITEMS");
        if (items == null) {
            throw new IllegalArgumentException("Statuses dictionary expected items as Integer's ArrayList!");
        }

        // An optional DocumentType string switches every label to the suffixed form; an absent,
        // null or empty value keeps the plain label.
        String documentType = extras.getString("DocumentType", null);

        List<Pair<String, String>> result = new ArrayList<>(items.size());
        for (Integer item : items) {
            String value = item.toString();
            String label;
            if (TextUtils.isEmpty(documentType)) {
                label = StatusColors.getStatusLabel(item);
            } else {
                label = StatusColors.getStatusLabelWithSuffix(item, documentType);
            }
            result.add(Pair.create(value, label));
        }

        return result;
    }

    /**
     * Two fixed entries with codes "1" and "2", labelled from the TaxPeriodParamVariant2 and
     * TaxPeriodParamVariant3 resources.
     */
    private static List<Pair<String, String>> getTaxPayTypeItems(Context context) {
        List<Pair<String, String>> result = new ArrayList<>();
        String one = context.getString(R.string.TaxPeriodParamVariant2);
        String two = context.getString(R.string.TaxPeriodParamVariant3);

        result.add(new Pair<>("1", one));
        result.add(new Pair<>("2", two));

        return result;
    }


    /**
     * Six entries in fixed order: four letter codes for month, half-year, quarter and year, "0"
     * for no period, and an empty code for the date option. An empty selection value is therefore
     * a real choice in this list.
     */
    private static List<Pair<String, String>> getTaxPeriodItems(Context context) {
        List<Pair<String, String>> result = new ArrayList<>(6);
        String month = context.getString(R.string.tax_period_month);
        String halfYear = context.getString(R.string.tax_period_half_year);
        String quarter = context.getString(R.string.tax_period_quarter);
        String year = context.getString(R.string.tax_period_year);
        String withoutPeriod = context.getString(R.string.tax_period_without_period);
        String date = context.getString(R.string.tax_period_date);

        result.add(new Pair<>("МС", month));
        result.add(new Pair<>("ПЛ", halfYear));
        result.add(new Pair<>("КВ", quarter));
        result.add(new Pair<>("ГД", year));
        result.add(new Pair<>("0", withoutPeriod));
        result.add(new Pair<>("", date));

        return result;
    }

    /**
     * Ten entries, newest first, with value and label identical. For current year Y the values run
     * Y, Y-1, down to Y-9, and the year comes from the default Calendar at call time.
     */
    private static List<Pair<String, String>> getYearItems() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        List<Pair<String, String>> result = new ArrayList<>(10);

        for (int i = year; i > year - 10; i--) {
            String value = String.valueOf(i);
            result.add(new Pair<>(value, value));
        }
        return result;
    }

    /**
     * Two fixed entries: "1" for the legal consumer label and "2" for the physical one.
     */
    private static List<Pair<String, String>> getConsumerTypeItems(Context context) {
        List<Pair<String, String>> result = new ArrayList<>(2);
        String legal = context.getString(R.string.zhku_consumer_type_legal);
        String physical = context.getString(R.string.zhku_consumer_type_physical);
        result.add(new Pair<>("1", legal));
        result.add(new Pair<>("2", physical));
        return result;
    }

    /**
     * Lists the customer's accounts with the id as value and a masked account number as label. The
     * optional filters come from the arguments: currency codes, one account to exclude, account
     * types to hide and account names to allow, plus a leading all-accounts entry.
     */
    private List<Pair<String, String>> getAccountItems() {
        Bundle extras = getArgumentsBundle();

        String customerId = null;
        // getString with a default does not return null, so a present key yields a non-null id
        // (possibly empty). The current-customer fallback below therefore applies only when the
        // key is absent.
        if (extras != null && extras.containsKey("CustomerBankRecordId")) {
            customerId = extras.getString("CustomerBankRecordId", "");
        }

        if (customerId == null) {
            customerId = AccountUtils.getCurrentCustomerId();
        }

        Account exceptAccount = null;
        // AccountID names one account to leave out. It is looked up in the repository by int id,
        // and nothing is removed if the lookup finds no account.
        if (extras != null && extras.containsKey("AccountID")) {
            exceptAccount = repository.getAccountById(extras.getInt("AccountID"));
        }

        String[] currencies = null;
        // When CurrenciesCodes is absent, null is passed through to getAccountsFiltered unchanged.
        if (extras != null && extras.containsKey("CurrenciesCodes")) {
            currencies = extras.getStringArray("CurrenciesCodes");
        }

        // HIDE_BY_TYPE holds integer account types to drop, compared against account.getType().
        ArrayList<Integer> hidesType = null;
        if (extras != null && extras.containsKey("HIDE_BY_TYPE")) {
            hidesType = extras.getIntegerArrayList("HIDE_BY_TYPE");
        }

        String accountsTypes[] = null;
        if (extras != null) {
            accountsTypes = extras.getStringArray("ACCOUNTS_TYPES_NAMES");
        }
        // Sorted in place so the Arrays.binarySearch below works. The search needs an exact match,
        // so entries must be lowercase to match the lowercased account name.
        if (accountsTypes != null) {
            Arrays.sort(accountsTypes);
        }

        List<Account> accounts = repository.getAccountsFiltered(customerId, currencies);

        if (exceptAccount != null) {
            // List.remove(Object) drops the first element equal to exceptAccount, so the match
            // relies on Account equality, and the removal acts on the list the repository
            // returned.
            accounts.remove(exceptAccount);
        }

        List<Pair<String, String>> result = new ArrayList<>();

        for (Account account : accounts) {

            // An account with no name compares as an empty string, so when ACCOUNTS_TYPES_NAMES is
            // set it is kept only if the array holds an empty string. With names {"current",
            // "deposit"}, an account named "Current" becomes "current", is found and is listed.
            String type = account.getName() != null ? account.getName().toLowerCase() : "";

            // Skip hidden types and types missing from the requested list
            if ((hidesType != null && hidesType.contains(account.getType()))
                    || (accountsTypes != null && Arrays.binarySearch(accountsTypes, type) <= -1)) {
                continue;
            }

            // The value is the numeric account id as text. The label is the account number passed
            // through AccountUtils.maskMiddle with false as its second argument.
            String value = String.valueOf(account.getId());
            result.add(new Pair<>(value, AccountUtils.maskMiddle(account.getAccountNumber(), false)));
        }

        // ShowItemAll inserts an entry with value "0" at the head after filtering, so it appears
        // even when no account passed the filters.
        boolean showAll = extras != null && extras.getBoolean("ShowItemAll", false);
        if (showAll) {
            result.add(0, Pair.create(String.valueOf(0), fragment.getString(R.string.on_all_accounts)));
        }

        return result;
    }

    /**
     * Two entries: nds20 or nds18, chosen by PaymentFormatUtils.isNds20Law at call time, followed
     * by noNds.
     */
    private static List<Pair<String, String>> getNdsActItems(Context context) {
        List<Pair<String, String>> result = new ArrayList<>();
        String nds18 = context.getString(R.string.nds_18);
        String nds20 = context.getString(R.string.nds_20);
        String no = context.getString(R.string.no_nds);

        if (PaymentFormatUtils.isNds20Law()) {
            result.add(new Pair<>("nds20", nds20));
        } else {
            result.add(new Pair<>("nds18", nds18));
        }

        result.add(new Pair<>("noNds", no));
        return result;
    }

    /**
     * Three entries; the empty code stands for the all option next to "1" and "0".
     */
    private static List<Pair<String, String>> getRestrictionSignItems(Context context) {
        List<Pair<String, String>> result = new ArrayList<>();
        String on = context.getString(R.string.restriction_action_sign_variant1);
        String off = context.getString(R.string.restriction_action_sign_variant0);
        String all = context.getString(R.string.restriction_action_sign_variant2);
        result.add(new Pair<>("1", on));
        result.add(new Pair<>("0", off));
        result.add(new Pair<>("", all));
        return result;
    }

    /**
     * Three entries: nds20 or nds18 chosen by isNds20Law, then nds10 and noNds.
     */
    private static List<Pair<String, String>> getBillNdsItems(Context context) {
        List<Pair<String, String>> result = new ArrayList<>();
        String nds18 = context.getString(R.string.nds_18);
        String nds20 = context.getString(R.string.nds_20);
        String nds10 = context.getString(R.string.nds_10);
        String no = context.getString(R.string.no_nds);

        if (PaymentFormatUtils.isNds20Law()) {
            result.add(new Pair<>("nds20", nds20));
        } else {
            result.add(new Pair<>("nds18", nds18));
        }

        result.add(new Pair<>("nds10", nds10));
        result.add(new Pair<>("noNds", no));
        return result;
    }

    /**
     * Lists the chosen customer's branches by bank record id and short name. The customer id comes
     * from CustomerBankRecordId when that key is present and otherwise from the current customer;
     * an unknown customer gives an empty list.
     */
    private List<Pair<String, String>> getBranchItems() {
        List<Pair<String, String>> result = new ArrayList<>();

        String customerId;

        if (getArgumentsBundle() != null &&
                getArgumentsBundle().containsKey("CustomerBankRecordId")) {
            customerId = getArgumentsBundle().getString("CustomerBankRecordId");
        } else {
            customerId = AccountUtils.getCurrentCustomerId();
        }

        Customer customer = repository.getCustomer(customerId);
        if (customer != null) {
            // Iterates getBranches() directly, so that call must return a non-null collection for
            // any customer the repository returns.
            for (Branch branch : customer.getBranches()) {
                String value = branch.getBankRecordId();
                result.add(new Pair<>(value, branch.getNameShort()));
            }
        }

        return result;
    }

    /**
     * Needs a String ArrayList under DICTIONARY_ITEMS. Each category code is both the value and
     * the input to getDocumentCategoryName, which resolves the label through the fragment's
     * Context.
     */
    private List<Pair<String, String>> getCategoryItems() {
        Bundle extras = getArgumentsBundle();

        if (extras == null || !extras.containsKey("DICTIONARY_ITEMS")) {
            throw new IllegalArgumentException("Categories dictionary expected items as String's ArrayList!");
        }

        List<String> items = extras.getStringArrayList("DICTIONARY_ITEMS");
        if (items == null) {
            throw new IllegalArgumentException("Categories dictionary expected items as String's ArrayList!");
        }

        List<Pair<String, String>> result = new ArrayList<>(items.size());
        for (String item : items) {
            result.add(Pair.create(item, PaymentFormatUtils.getDocumentCategoryName(fragment.getContext(), item)));
        }

        return result;
    }


    /**
     * Lists customers by bank record id and short name, optionally filtered by payment licence.
     * When OnlyCustomersWithLicenseFreeDoc is set, it prepends an entry whose value joins all
     * listed ids with commas.
     */
    private List<Pair<String, String>> getCompanyItems() {
        // Each flag is true only when its key is present and holds true.
        boolean onlyWithLicensePay = getArgumentsBundle() != null && getArgumentsBundle().containsKey("OnlyCustomersWithLicensePay")
                && getArgumentsBundle().getBoolean("OnlyCustomersWithLicensePay", false);

        boolean onlyWithLicenseFreeDoc = getArgumentsBundle() != null && getArgumentsBundle().containsKey("OnlyCustomersWithLicenseFreeDoc")
                && getArgumentsBundle().getBoolean("OnlyCustomersWithLicenseFreeDoc", false);

        List<Pair<String, String>> result = new ArrayList<>();
        String bankRecordId = "";
        List<Customer> customers = repository.getCustomers();
        for (Customer customer : customers) {
            boolean isAllowedFreeDoc = customer.getServiceSettings().isEnabled(FeatureSettings.Feature.FREE_DOC_FROM_BANK);

            // With no flags every customer is listed. With OnlyCustomersWithLicensePay alone, only
            // customers whose licence is paid pass. With both flags, an unpaid customer also
            // passes if the free-document feature is enabled. OnlyCustomersWithLicenseFreeDoc
            // alone filters nothing, since the first operand is already true.
            if (!onlyWithLicensePay || customer.isLicensePaid() || (onlyWithLicenseFreeDoc && isAllowedFreeDoc)) {
                String value = customer.getBankRecordId();
                String label = customer.getNameShort();

                result.add(new Pair<>(value, label));

                // Builds a comma list of the listed ids: customers A and B give "A,B,", which is
                // trimmed to "A,B" below.
                bankRecordId = bankRecordId + customer.getBankRecordId().concat(",");
            }
        }

        // The leading item selects all listed organizations at once
        if (onlyWithLicenseFreeDoc) {
            // The endsWith guard covers the case where no customer passed and the string is still
            // empty; the all entry is then added with an empty value.
            if (bankRecordId.endsWith(",")) {
                bankRecordId = bankRecordId.substring(0, bankRecordId.length() - 1);
            }

            String all = fragment.getString(R.string.all_organizations);
            result.add(0, new Pair<>(bankRecordId, all));
        }

        return result;
    }

    /**
     * Fixed codes "0" to "2" for the OneC, XLS and PDF labels, in that order.
     */
    private static List<Pair<String, String>> getFormatItems(Context context) {
        List<Pair<String, String>> result = new ArrayList<>(3);
        String format1C = context.getString(R.string.OneC);
        String formatXLS = context.getString(R.string.XLS);
        String formatPDF = context.getString(R.string.PDF);
        result.add(new Pair<>("0", format1C));
        result.add(new Pair<>("1", formatXLS));
        result.add(new Pair<>("2", formatPDF));
        return result;
    }

    /**
     * Fixed codes "0" to "3" for day, week, month and quarter distribution.
     */
    private static List<Pair<String, String>> getPeriodItems(Context context) {
        List<Pair<String, String>> result = new ArrayList<>(4);
        String day = context.getString(R.string.label_distribution_per_day);
        String week = context.getString(R.string.label_distribution_per_week);
        String month = context.getString(R.string.label_distribution_per_month);
        String quarter = context.getString(R.string.label_distribution_per_quarter);
        result.add(new Pair<>("0", day));
        result.add(new Pair<>("1", week));
        result.add(new Pair<>("2", month));
        result.add(new Pair<>("3", quarter));
        return result;
    }

    /**
     * Unlike Categories, this list expects a String array under the same DICTIONARY_ITEMS key. If
     * the caller stores another type, the lookup yields null and IllegalArgumentException follows.
     */
    private List<Pair<String, String>> getDocumentTypeItems() {
        Bundle extras = getArgumentsBundle();
        if (extras == null || !extras.containsKey("DICTIONARY_ITEMS")) {
            throw new IllegalArgumentException("DocumentsTypes dictionary expected items as String's Array!");
        }
        String[] items = extras.getStringArray("DICTIONARY_ITEMS");
        if (items == null) {
            throw new IllegalArgumentException("DocumentsTypes dictionary expected items as String's Array!");
        }
        List<Pair<String, String>> result = new ArrayList<>(items.length);
        for (String item : items) {
            result.add(Pair.create(item, PaymentFormatUtils.getDocumentTypeName(fragment.getContext(), item)));
        }
        // The optional all entry has a null value, unlike the "0" used for accounts, so consumers
        // must handle a null code.
        if (extras.getBoolean("ShowItemAll", false)) {
            result.add(0, Pair.create(null, fragment.getString(R.string.label_all)));
        }
        return result;
    }

    /**
     * An empty code means not specified, while "1" and "0" carry the two answers.
     */
    private static List<Pair<String, String>> getFilingAcceptItems(Context context) {
        List<Pair<String, String>> result = new ArrayList<>();
        String notSpecified = context.getString(R.string.not_specified);
        String yes = context.getString(R.string.filing_accept_variant1);
        String no = context.getString(R.string.filing_accept_variant2);
        result.add(new Pair<>("", notSpecified));
        result.add(new Pair<>("1", yes));
        result.add(new Pair<>("0", no));
        return result;
    }

    /**
     * An empty code selects all types; the other codes are upper-case type names passed as
     * strings.
     */
    private static List<Pair<String, String>> getFilingTypeItems(Context context) {
        List<Pair<String, String>> result = new ArrayList<>();
        String all = context.getString(R.string.label_all);
        String type0 = context.getString(R.string.filing_type_variant0);
        String type1 = context.getString(R.string.filing_type_variant1);
        String type2 = context.getString(R.string.filing_type_variant2);
        String type3 = context.getString(R.string.filing_type_variant3);
        result.add(new Pair<>("", all));
        result.add(new Pair<>("PAYMENT_ORDER", type0));
        result.add(new Pair<>("PAYMENT_REQUEST", type1));
        result.add(new Pair<>("BANK_ORDER", type2));
        result.add(new Pair<>("COLLECTION_ORDER", type3));
        return result;
    }

    /**
     * Fixed values "01" and "02", with each label equal to its value.
     */
    private static List<Pair<String, String>> getHalfYearItems() {
        List<Pair<String, String>> result = new ArrayList<>(2);
        result.add(new Pair<>("01", "01"));
        result.add(new Pair<>("02", "02"));
        return result;
    }

    /**
     * The all option uses code "2" and comes first, ahead of "0" without amount and "1" with
     * amount.
     */
    private static List<Pair<String, String>> getAmountIndicationItems(Context context) {
        List<Pair<String, String>> result = new ArrayList<>();
        String all = context.getString(R.string.label_all);
        String no = context.getString(R.string.withoutAmount);
        String yes = context.getString(R.string.withAmount);
        result.add(new Pair<>("2", all));
        result.add(new Pair<>("0", no));
        result.add(new Pair<>("1", yes));
        return result;
    }

    /**
     * Twelve entries for months 1 to 12. Values come from DateUtils.padTwoDigits and labels from
     * PaymentFormatUtils.getMonthName for the same number.
     */
    private static List<Pair<String, String>> getMonthItems(Context context) {
        List<Pair<String, String>> result = new ArrayList<>(12);

        for (int num = 1; num <= 12; ++num) {
            String value = DateUtils.padTwoDigits(num);
            result.add(new Pair<>(value, PaymentFormatUtils.getMonthName(context, num)));
        }

        return result;
    }

    /**
     * Three fixed entries with codes 0, 1 and 2; code 2 carries the not-set label.
     */
    private static List<Pair<String, String>> getOperationTypeItems(Context context) {
        List<Pair<String, String>> result = new ArrayList<>();
        String none = context.getString(R.string.OperationTypeParamVariant0);
        String borrowers = context.getString(R.string.OperationTypeParamVariant1);
        String empty = context.getString(R.string.OperationTypeNotSet);
        result.add(new Pair<>(String.valueOf(0), none));
        result.add(new Pair<>(String.valueOf(1), borrowers));
        result.add(new Pair<>(String.valueOf(2), empty));
        return result;
    }

    /**
     * Values are AuthMethod constant names, so valueOf can turn them back into the enum. The
     * fingerprint entry appears only when KeystoreCipherHelper.canUseBiometrics allows it, so the
     * list has two or three entries depending on the device.
     */
    private static List<Pair<String, String>> getKeyProtectionItems(Context context) {
        List<Pair<String, String>> result = new ArrayList<>();
        String naught = context.getString(R.string.pckey_protection_type_without_password);
        String password = context.getString(R.string.pckey_protection_type_user_password);
        String fingerprint = context.getString(R.string.pckey_protection_type_fingerprint);

        result.add(new Pair<>(ElbeTorManager.AuthMethod.WITHOUT_PASSWORD.name(), naught));
        result.add(new Pair<>(ElbeTorManager.AuthMethod.USER_PASSWORD.name(), password));

        if (KeystoreCipherHelper.canUseBiometrics(context)) {
            result.add(new Pair<>(ElbeTorManager.AuthMethod.FINGERPRINT.name(), fingerprint));
        }

        return result;
    }

    /**
     * Returns null when no arguments were set; each caller checks for null before reading keys.
     */
    private Bundle getArgumentsBundle() {
        return fragment.getArguments();
    }

    /**
     * Four entries: code "2" with the nds_20 label or code "1" with the nds_18 label, chosen by
     * isNds20Law, then "3", "4" and "5" for the nds_10, no_nds and another_nds labels.
     */
    private static List<Pair<String, String>> getNdsItems(Context context) {
        List<Pair<String, String>> result = new ArrayList<>(4);
        String rus18 = context.getString(R.string.nds_18);
        String rus20 = context.getString(R.string.nds_20);
        String rus10 = context.getString(R.string.nds_10);
        String nds0 = context.getString(R.string.no_nds);
        String another = context.getString(R.string.another_nds);

        if (PaymentFormatUtils.isNds20Law()) {
            result.add(new Pair<>(String.valueOf(2), rus20));
        } else {
            result.add(new Pair<>(String.valueOf(1), rus18));
        }

        result.add(new Pair<>(String.valueOf(3), rus10));
        result.add(new Pair<>(String.valueOf(4), nds0));
        result.add(new Pair<>(String.valueOf(5), another));

        return result;
    }

    /**
     * Five entries with lower-case text codes; here "all" is an ordinary code, not an empty or
     * null value.
     */
    private static List<Pair<String, String>> getPushHistoryItems(Context context) {
        List<Pair<String, String>> result = new ArrayList<>();
        String all = context.getString(R.string.push_history_type0);
        String income = context.getString(R.string.push_history_type1);
        String outgo = context.getString(R.string.push_history_type2);
        String info = context.getString(R.string.push_history_type3);
        String docs = context.getString(R.string.push_history_type4);

        result.add(new Pair<>("all", all));
        result.add(new Pair<>("income", income));
        result.add(new Pair<>("outgo", outgo));
        result.add(new Pair<>("info", info));
        result.add(new Pair<>("doc", docs));

        return result;
    }

    /**
     * An empty code selects all statuses. The overdue label maps to the code "Expired" and the
     * not-active label to "NotActive".
     */
    private static List<Pair<String, String>> getQrStatusItems(Context context) {
        List<Pair<String, String>> result = new ArrayList<>();
        String all = context.getString(R.string.label_all);
        String active = context.getString(R.string.qrStatusActive);
        String paid = context.getString(R.string.qrStatusPaid);
        String overdue = context.getString(R.string.qrStatusOverdue);
        String empty = context.getString(R.string.qrStatusNotActive);

        result.add(new Pair<>("", all));
        result.add(new Pair<>("Active", active));
        result.add(new Pair<>("Paid", paid));
        result.add(new Pair<>("Expired", overdue));
        result.add(new Pair<>("NotActive", empty));

        return result;
    }

    /**
     * Two fixed codes, "01" for the static label and "02" for the dynamic one, with an optional
     * leading all entry whose value is null.
     */
    private List<Pair<String, String>> getQrCodeTypeItems() {
        Bundle extras = getArgumentsBundle();
        boolean showItemAll = extras != null && extras.getBoolean("ShowItemAll", false);

        List<Pair<String, String>> result = new ArrayList<>();
        result.add(Pair.create("01", fragment.getString(R.string.qrStatic)));
        result.add(Pair.create("02", fragment.getString(R.string.qrDynamic)));

        if (showItemAll) {
            result.add(0, Pair.create(null, fragment.getString(R.string.label_all)));
        }

        return result;
    }

    /**
     * Four entries for quarters 1 to 4, using the padTwoDigits output as both value and label.
     */
    private static List<Pair<String, String>> getQuarterItems() {
        List<Pair<String, String>> result = new ArrayList<>(4);

        for (int quarterNum = 1; quarterNum <= 4; ++quarterNum) {
            String value = DateUtils.padTwoDigits(quarterNum);
            result.add(new Pair<>(value, value));
        }

        return result;
    }

    /**
     * An empty code selects all, while RCVD and RJCT carry the executed and denied labels.
     */
    private static List<Pair<String, String>> getSbpStatusItems(Context context) {
        List<Pair<String, String>> result = new ArrayList<>();
        String all = context.getString(R.string.label_all);
        String received = context.getString(R.string.sbpOperationStatusExecuted);
        String rejected = context.getString(R.string.sbpOperationStatusDenied);

        result.add(new Pair<>("", all));
        result.add(new Pair<>("RCVD", received));
        result.add(new Pair<>("RJCT", rejected));

        return result;
    }

    /**
     * Needs a ParcelableArrayList of SimpleDictItem under DICTIONARY_ITEMS. Each item's code
     * becomes the value and its title the label, in the given order.
     */
    private List<Pair<String, String>> getSimpleDictItems() {
        Bundle extras = getArgumentsBundle();
        if (extras == null || !extras.containsKey("DICTIONARY_ITEMS")) {
            throw new IllegalArgumentException("SimpleDictItems dictionary expected items as ParcelableArrayList!");
        }

        List<SimpleDictItem> items = extras.getParcelableArrayList("DICTIONARY_ITEMS");
        if (items == null) {
            throw new IllegalArgumentException("SimpleDictItems dictionary expected items as ParcelableArrayList!");
        }

        boolean showAll = extras.getBoolean("ShowItemAll", false);

        List<Pair<String, String>> result = new ArrayList<>(items.size());
        for (SimpleDictItem item : items) {
            result.add(Pair.create(item.getCode(), item.getTitle()));
        }

        if (showAll) {
            // Inserted at index 0 after the loop with a null value, so the all entry heads the
            // list.
            result.add(0, Pair.create(null, fragment.getString(R.string.label_all)));
        }

        return result;
    }

}
