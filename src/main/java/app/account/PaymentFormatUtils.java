/*
 * Static helpers used by payment and document screens. They fill and strip input masks for phone,
 * account, date and utility-bill fields, and split, join and validate dd.MM.yyyy dates. They also
 * turn server codes into resource strings or drawables, and read settings and dictionary items
 * from the client profile held by the MBSClient singleton. Masking runs from applyMask through
 * getPlaceholderMaskedValue, which relies on getMaskForType, getMaskSeparator,
 * getLastSeparatorIndex and isSeparatorPosition. Most profile lookups call getForegroundState()
 * directly; countBranches and getPaySendType first check isForegroundReady().
 */
package app.account;

import core.AppInfo;
import app.model.AmountGroup;
import app.model.ListItem;
import app.ui2.DictionaryProvider;
import app.util.ThemeUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.application.MainDataManager;
import com.valritix.mbcphone.screen.model.docs.init.VersionsResponse;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.BaseDictionaryData;
import com.valritix.mbcphone.structures.Branch;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.ConfirmationMethod;
import com.valritix.mbcphone.structures.ContractorsGroup;
import com.valritix.mbcphone.structures.CorrAccount;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.DocumentAttachment;
import com.valritix.mbcphone.structures.Errors;
import com.valritix.mbcphone.structures.FeatureSettings;
import com.valritix.mbcphone.structures.FieldType;
import com.valritix.mbcphone.structures.FilterStatement;
import com.valritix.mbcphone.structures.FunctionalitySettings;
import com.valritix.mbcphone.structures.NDSCalculationType;
import com.valritix.mbcphone.structures.PaySendType;
import com.valritix.mbcphone.structures.RemoteCorresp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaymentFormatUtils {
    /**
     * Accepts ten bare digits, optionally preceded by +7, with no spaces or punctuation; for
     * example "+79161234567" and "9161234567" match but "+7 (916) 123-45-67" does not.
     */
    private static final Pattern phonePattern = Pattern.compile("^(\\+7)?\\d{10}$");
    /**
     * Assigned in initPatterns; it matches only the fully masked form "+7 (916) 123-45-67" and
     * captures "+7" and the four digit groups, which normalizePhoneDigits joins back together.
     */
    public static Pattern phoneFormatPattern;
    public static Pattern phoneInputPattern;
    /**
     * Case-insensitive; from the start of the text it takes "{VO" up to the last closing brace, so
     * group 1 of "{VOabc} x" is "{VOabc}".
     */
    public static final Pattern voTemplatePattern = Pattern.compile("^(?i)(\\{VO.*\\})");
    /**
     * Always used with matches(), which needs the whole string to match, so only "0" and "00"
     * pass; isValidDateString and splitDateParts accept them as a date that is still being typed.
     */
    private static final Pattern leadingZeroPattern = Pattern.compile("^0|00$");
    
    static {
        // Runs once when the class loads, so phoneFormatPattern and phoneInputPattern are set
        // before any static method can read them.
        initPatterns();
    }
    
    public static String getCorrAccountNameByBic(final String bic) {
        final ClientProfile profile = MBSClient.getInstance().getForegroundState().getDocument();
        final List<FilterStatement.Statement> statements = new ArrayList<>();
        statements.add(new FilterStatement.Statement("BIC", bic));
        // Filters the "CorrAccounts" dictionary of the current profile on a single BIC condition;
        // only the first result is used.
        final List<BaseDictionaryData> dictionary = MBSClient.getInstance().getForegroundState().queryDictionary(profile, "CorrAccounts", statements);
        // Gives the account number of the first match, not a name, and gives "" when the query
        // returns null or nothing.
        return (dictionary == null || dictionary.isEmpty()) ? "" : ((CorrAccount) dictionary.get(0)).getAccountNumber();
    }
    
    /**
     * Mask templates that use '_' or digit slots; DATE and PHONE have no separator from
     * getMaskSeparator, and any type not listed yields null, which makes getPlaceholderMaskedValue
     * return null.
     */
    public static String getMaskForType(final FieldType type) {
        switch (type) {
            case ACCOUNT:
                return AccountUtils.getAccountNumberTemplate();
            case ZHKU_DOCUMENT_ID:
            case ZHKU_ACCOUNT:
            case ZHKU_ID:
            case ZHKU_PLACEMENT_ID:
                return ZhkuFields.getPlaceholderMask(type);
            case DATE:
                return DateUtils.datePlaceholder;
            case PHONE:
                return "+7 (___) ___-__-__";
            default:
                return null;
        }
    }
    
    public static String getMonthName(final Context context, final int month) {
        final Resources resources = context.getResources();
        int resId;
        switch (month) {
            case 1:
                resId = R.string.month_01;
                break;
            case 2:
                resId = R.string.month_02;
                break;
            case 3:
                resId = R.string.month_03;
                break;
            case 4:
                resId = R.string.month_04;
                break;
            case 5:
                resId = R.string.month_05;
                break;
            case 6:
                resId = R.string.month_06;
                break;
            case 7:
                resId = R.string.month_07;
                break;
            case 8:
                resId = R.string.month_08;
                break;
            case 9:
                resId = R.string.month_09;
                break;
            case 10:
                resId = R.string.month_10;
                break;
            case 11:
                resId = R.string.month_11;
                break;
            case 12:
                resId = R.string.month_12;
                break;
            default:
                // Any value outside 1 to 12 resolves to the same string as 12.
                resId = R.string.month_12;
                break;
        }
        return resources.getString(resId);
    }
    
    public static String getDocumentTypeTitle(final Context context, final String typeTitle) {
        // Stays "" for an empty title and for every title other than the two handled below.
        String result = "";
        if (!TextUtils.isEmpty(typeTitle)) {
            final Resources resources = context.getResources();
            switch (typeTitle) {
                case "CurTransfer":
                    result = resources.getString(R.string.cur_transfer);
                    break;
                case "CancellationRequest":
                    result = resources.getString(R.string.cancel_document);
                    break;
            }
        }
        return result;
    }
    
    public static double getVatRate() {
        // The rate depends on isNds20Law, which reads the foreground profile and the functionality
        // settings on every call.
        return isNds20Law() ? 20.0 : 18.0;
    }
    
    public static String getVatCode(final int paySubtype) {
        // Subtype 2 and any other unlisted value give "", which callers receive as an empty code.
        String code = "";
        switch (paySubtype) {
            case 0:
                code = "VatManualAll";
                break;
            case 1:
                code = "Vat1";
                break;
            case 3:
                code = "VatZero";
                break;
        }
        return code;
    }
    
    public static String getPaymentGroundTitle(final Context context, final int paySubtype) {
        int textId = R.string.payment_ground_nds_tmpl;
        // Only subtype 3 selects the text without VAT; every other subtype uses the VAT template.
        if (paySubtype == 3) {
            textId = R.string.payment_ground_without_nds;
        }
        return context.getString(textId);
    }
    
    public static NDSCalculationType getNdsCalculationType(final int type, final String systemName) {
        final MainDataManager dataManager = MBSClient.getInstance().getForegroundState();
        final ClientProfile profile = dataManager.getDocument();
        NDSCalculationType calculationType;
        // A non-empty system name takes precedence, and type is then ignored; otherwise the lookup
        // matches the "Type" field against the number as text, for example "2".
        if (!TextUtils.isEmpty(systemName)) {
            calculationType = (NDSCalculationType) dataManager.findDictionaryItem(profile, "NDSCalculationType", "SystemName", systemName);
        } else {
            calculationType = (NDSCalculationType) dataManager.findDictionaryItem(profile, "NDSCalculationType", "Type", String.valueOf(type));
        }
        return calculationType;
    }
    
    public static String getPcKeyProtectionTitle(final String criptoType) {
        final Collection<Pair<String, String>> protectionTypes = DictionaryProvider.getCommonDictionary(MBSClient.getInstance(), "PCKeyProtectionType");
        // Linear search over the "PCKeyProtectionType" pairs; the first pair whose key equals the
        // argument wins, and null comes back when none does.
        for (final Pair<String, String> elem : protectionTypes) {
            if (elem.first.equals(criptoType)) {
                return elem.second;
            }
        }
        return null;
    }
    
    // For a phone every fixed (non-'_') character of the mask counts as a separator
    private static boolean isSeparatorPosition(final FieldType type, final int position) {
        // The phone mask is 18 characters long; the fixed positions are 0, 1, 2, 3, 7, 8, 12 and
        // 15, and the guard stops charAt from running past the end.
        if (type == FieldType.PHONE)
            return position < 18 && "+7 (___) ___-__-__".charAt(position) != '_';
        else {
            final String template = getMaskForType(type);
            final Character separator = getMaskSeparator(type);
            // For other types a position counts only when the template has that type's separator
            // character there; a missing template or separator makes every position false.
            return template != null && separator != null && position < template.length() && template.charAt(position) == separator;
        }
    }
    
    /**
     * Only account and the four utility-bill types have a single separator character; PHONE and
     * DATE get null.
     */
    private static Character getMaskSeparator(final FieldType type) {
        Character separator = null;
        switch (type) {
            case ACCOUNT:
                separator = AccountUtils.getSeparatorChar();
                break;
            case ZHKU_DOCUMENT_ID:
            case ZHKU_ACCOUNT:
            case ZHKU_ID:
            case ZHKU_PLACEMENT_ID:
                separator = '-';
                break;
        }
        return separator;
    }
    
    private static int getLastSeparatorIndex(final FieldType type) {
        int index = -1;
        if (type == FieldType.PHONE) {
            // Scans the whole phone mask and keeps the last fixed position, which is 15, the dash
            // before the final two digits.
            for (int i = 0; i < 18; i++)
                if (isSeparatorPosition(type, i))
                    index = i;
        } else {
            final String template = getMaskForType(type);
            final Character separator = getMaskSeparator(type);
            // For typed masks this is the last occurrence of the separator in the template, or -1
            // when the template or separator is missing.
            if (template != null && separator != null) index = template.lastIndexOf((char) separator);
        }
        return index;
    }
    
    public static String normalizePhoneDigits(final String paymentRequizites) {
        String normalizedRequizites = null;
        if (!TextUtils.isEmpty(paymentRequizites)) {
            final Matcher m = phoneFormatPattern.matcher(paymentRequizites);
            // find() with the pattern's ^ and $ anchors needs the whole string, so "+7 (916)
            // 123-45-67" becomes "+79161234567" and any other shape gives null.
            if (m.find())
                normalizedRequizites = m.group(1)
                        .concat(m.group(2))
                        .concat(m.group(3))
                        .concat(m.group(4))
                        .concat(m.group(5));
        }
        return normalizedRequizites;
    }
    
    public static int countBranches(final String accNumber) {
        int res = 0;
        // Returns 0 without touching the profile when the foreground state is not ready.
        if (MBSClient.getInstance().isForegroundReady()) {
            final ClientProfile profile = MBSClient.getInstance().getForegroundState().getDocument();
            final List<Account> accounts = profile.getAccountsFor(accNumber);
            // Counts distinct BICs, so several accounts in one branch count once; branches that
            // are missing or have an empty BIC are skipped.
            final Set<String> uniqBics = new HashSet<>();
            for (final Account acc : accounts) {
                final Branch branch = profile.getCardLink(acc.getBranchesCustomersId()).getBranch();
                if (branch == null || TextUtils.isEmpty(branch.getBic())) continue;
                uniqBics.add(branch.getBic());
            }
            res = uniqBics.size();
        }
        return res;
    }
    
    public static int getRestoreAuthTimeout() {
        final FunctionalitySettings settings = MBSClient.getInstance().getAppServices().getFunctionalitySettings();
        // A missing settings object passes null to ValueParser.asInt, so the caller gets the
        // default 0.
        final Object restoreAccessObj = settings != null ? settings.getSetting("restoreAuthAccess", FunctionalitySettings.SettingKey.RESTORE_AUTH_RECOVERY_TIMEOUT.toString()) : null;
        return ValueParser.asInt(restoreAccessObj, 0);
    }
    
    public static int getSmsAuthLength() {
        final FunctionalitySettings settings = MBSClient.getInstance().getAppServices().getFunctionalitySettings();
        final Object smsAuthLength = settings != null ? settings.getSetting("SMSCrypto", FunctionalitySettings.SettingKey.SMS_AUTH_SMS_LENGTH.toString()) : null;
        // The default length here is 1, unlike the 0 used by the two neighbouring settings
        // readers.
        return ValueParser.asInt(smsAuthLength, 1);
    }
    
    public static int getSmsPassTimeToLive() {
        final FunctionalitySettings settings = MBSClient.getInstance().getAppServices().getFunctionalitySettings();
        final Object msTimeToLive = settings != null ? settings.getSetting("SMSCrypto", FunctionalitySettings.SettingKey.SMS_PASS_TIME_TO_LIVE.toString()) : null;
        // Read from the same "SMSCrypto" group as the SMS length, with 0 as the default.
        return ValueParser.asInt(msTimeToLive, 0);
    }
    
    public static String getSearchGroupTitle(final Context context, final String type) {
        
        // Stays null for any type not listed, so callers must handle a missing group title.
        String title = null;
        final Resources resources = context.getResources();
        switch (type) {
            case "StatementOper":
                title = resources.getString(R.string.search_group_statement_doc);
                break;
            case "PaymentOrder":
                title = resources.getString(R.string.search_group_payment);
                break;
            case "Correspondent":
                title = resources.getString(R.string.contractors);
                break;
            case "CurTransfer":
                title = resources.getString(R.string.cur_transfers);
                break;
            case "ActWorkComplete":
                title = resources.getString(R.string.search_group_act_of_acceptance);
                break;
            case "CancellationRequest":
                title = resources.getString(R.string.search_group_cancellation_request);
                break;
            case "OutgoingInvoice":
                title = resources.getString(R.string.search_group_bill);
                break;
            case "FreeDocFromBank":
                title = resources.getString(R.string.search_group_free_doc_from_bank);
                break;
            case "FreeDocToBank":
                title = resources.getString(R.string.search_group_free_doc_to_bank);
                break;
            case "Goods":
                title = resources.getString(R.string.search_group_goods);
                break;
            case "Template":
                title = resources.getString(R.string.search_group_template);
                break;
        }
        return title;
    }
    
    public static String maskLastFour(final String cardNumber) {
        // "1234567890123456" becomes "*** 3456"; null, empty and strings shorter than four
        // characters come back unchanged.
        return !TextUtils.isEmpty(cardNumber) && cardNumber.length() >= 4 ? String.format("*** %s", cardNumber.substring(cardNumber.length() - 4)) : cardNumber;
    }
    
    public static String[] splitDateParts(final String date) {
        // Three empty parts are returned when the text is not a valid date.
        String[] fields = new String[]{"", "", ""};
        if (isValidDateString(date))
            if (leadingZeroPattern.matcher(date).matches()) fields[0] = date;
            else
                fields = date.split("\\.");
        return fields;
    }
    
    public static String getCodeByLength(final String length) {
        // Works on the length of the given text, not its value: "123" gives "2", while "12" or ""
        // gives "1".
        return length.length() > 2 ? "2" : "1";
    }
    
    public static String normalizeDatePartOrEmpty(final String day, final String month, final String year) {
        String dayStr = day;
        // A day longer than two characters is discarded.
        if (day.length() > 2) {
            dayStr = "";
        } else if (parseDate(day, month, year) != null) dayStr = "";
        return dayStr;
    }
    
    public static String getTaxPeriodTitle(final String code) {
        final Collection<Pair<String, String>> taxPeriodParams = DictionaryProvider.getCommonDictionary(MBSClient.getInstance(), "TaxPeriodParam");
        // Same first-match search as getPcKeyProtectionTitle, but over the "TaxPeriodParam"
        // dictionary; null when no key matches.
        for (final Pair<String, String> pair : taxPeriodParams) {
            if (pair.first.equals(code)) {
                return pair.second;
            }
        }
        return null;
    }
    
    public static String getUserAgent() {
        // Produces "Android (" followed by the version that AppInfo reports and ")".
        return String.format("Android (%s)", AppInfo.getVersion(MBSClient.getInstance()));
    }
    
    public static boolean isSimpleAction(final String action) {
        return ("VERIFY_SIGN".equals(action) || "DOCUMENT_FORWARD".equals(action) || "PRINT_FORM".equals(action));
    }
    
    public static boolean requiresConfirmation(final ConfirmationMethod method) {
        return ConfirmationMethod.SMS == method 
            || ConfirmationMethod.E_TOKEN == method 
            || ConfirmationMethod.PAY_CONTROL == method;
    }
    
    public static boolean isSmsType(final ConfirmationMethod method) {
        return ConfirmationMethod.SMS == method;
    }
    
    public static boolean isValidDateString(final String date) {
        // Empty text is invalid; "0" and "00" are accepted as a date in progress before DateUtils
        // checks full dates.
        return !TextUtils.isEmpty(date) && (leadingZeroPattern.matcher(date).matches() || DateUtils.isValidDateString(date));
    }
    
    public static boolean isX64Profile() {
        // Reads the foreground profile with no readiness check, unlike countBranches.
        return MBSClient.getInstance().getForegroundState().getDocument().getCard().isX64();
    }
    
    private static void initPatterns() {
        phoneFormatPattern = Pattern.compile("^(\\+7) \\(([0-9]{3})\\) ([0-9]{3})-([0-9]{2})-([0-9]{2})$");
        // Accepts every intermediate state of a phone number being typed into the mask
        phoneInputPattern = Pattern.compile("^|"
                .concat("[0-9]{0,10}|")
                .concat("7[0-9]{0,10}|")
                .concat("\\+7[0-9]{0,10}|")
                .concat("\\+{0,1}|")
                .concat("\\+7 |")
                .concat("\\+7 \\([0-9]{0,10}|")
                .concat("\\+7 \\([0-9]{3}\\)[0-9]{0,7}|")
                .concat("\\+7 \\([0-9]{3}\\) [0-9]{0,7}|")
                .concat("\\+7 \\([0-9]{3}\\) [0-9]{3}-[0-9]{0,4}|")
                .concat("\\+7 \\([0-9]{3}\\) [0-9]{3}-[0-9]{2}-[0-9]{0,2}$"));
    }
    
    /**
     * Returns a raw list that mixes group objects with their items, so callers have to check each
     * element's type.
     */
    public static <T> List flattenTree(final List<AmountGroup<T>> groups) {
        if (groups == null) return null;
        // A fresh empty list is returned, never the caller's list.
        if (groups.isEmpty()) return new ArrayList(0);
        final List list = new ArrayList();
        for (AmountGroup<T> group : groups) {
            // Each group is placed just before its items: groups G1 with a and b, then G2 with
            // none, give G1, a, b, G2.
            list.add(group);
            if (group.getItems() != null) list.addAll(group.getItems());
            // Clears each group's items, so the input groups are changed; a second call on them
            // returns only the groups.
            group.setItems(null);
        }
        return list;
    }
    
    public static boolean isNds20Law() {
        final ClientProfile profile = MBSClient.getInstance().getForegroundState().getDocument();
        final FunctionalitySettings settings = MBSClient.getInstance().getAppServices().getFunctionalitySettings();
        final Long ndsCčDateStamp = ValueParser.parseLocaleLong(
                settings.getSetting("Law", FunctionalitySettings.SettingKey.LAW_CC_NDS20.toString()), null);
        final Double ndsX64 = ValueParser.parseLocaleDouble(
                settings.getSetting("Law", FunctionalitySettings.SettingKey.LAW_X64_NDS20.toString()), null);
        
        // X64 profiles use the numeric rate setting and count as the 20 percent rule only when it
        // parses to exactly 20.0.
        if (profile.getCard().isX64()) return ndsX64 != null && ndsX64.compareTo(20.0) == 0;
        else return ndsCčDateStamp != null && DateUtils.periodDiff(DateUtils.getTodayMillis(), ndsCčDateStamp) >= 0;
    }
    
    public static Collection<VersionsResponse.Version> uniqueVersions(final Collection<VersionsResponse.Version> versions) {
        // Duplicates are dropped by Version's equals and hashCode, and the HashSet does not keep
        // the input order; null or empty input is returned as it was given.
        if (versions != null && !versions.isEmpty()) return new HashSet<VersionsResponse.Version>(versions);
        else return versions;
    }
    
    private static int compareByValue(final ListItem lhs, final ListItem rhs) {
        // Sorts by priority despite the method's name, lowest priority first.
        return Integer.compare(lhs.getPriority(), rhs.getPriority());
    }
    
    public static float dpToPx(final Context context, final float dp) {
        // Scales by the display density; 16 dp on a screen of density 2.0 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
    
    public static String joinDottedIfValidDate(final String day, final String month, final String year) {
        // Joins the parts as day.month.year, so "05", "03", "2024" becomes "05.03.2024".
        final String dateStr = day.concat(".").concat(month).concat(".").concat(year);
        // Falls back to the bare day when the joined text is not a valid date, so a partly typed
        // day is kept.
        return DateUtils.isValidDateString(dateStr) ? dateStr : day;
    }
    
    public static Long parseDate(final String day, final String month, final String year) {
        final String dateStr = day.concat(".").concat(month).concat(".").concat(year);
        // Only a joined string of exactly ten characters is parsed, so parts must be zero-padded:
        // "5.3.2024" gives null.
        return dateStr.length() == 10 ? DateUtils.parseDate(dateStr, "dd.MM.yyyy") : null;
    }
    
    public static boolean isMaskedType(final FieldType type) {
        // DATE counts as masked here, yet getPlaceholderMaskedValue returns null for DATE because
        // it has no separator.
        return type == FieldType.ACCOUNT 
                || type == FieldType.PHONE 
                || type == FieldType.DATE
                || type == FieldType.ZHKU_ACCOUNT
                || type == FieldType.ZHKU_DOCUMENT_ID
                || type == FieldType.ZHKU_ID
                || type == FieldType.ZHKU_PLACEMENT_ID;
    }
    
    public static RemoteCorresp findRemoteCorresp(final String account, final String inn, final String fiscalCode, final String bic) {
        final MainDataManager dataManager = MBSClient.getInstance().getForegroundState();
        final ClientProfile profile = dataManager.getDocument();
        final List<FilterStatement.Statement> statements = new ArrayList<>();
        // All four fields must match exactly, and only the first matching item is returned, cast
        // to RemoteCorresp.
        statements.add(new FilterStatement.Statement("Account", account, "="));
        statements.add(new FilterStatement.Statement("INN", inn, "="));
        statements.add(new FilterStatement.Statement("FiscalReasonCode", fiscalCode, "="));
        statements.add(new FilterStatement.Statement("BIC", bic, "="));
        return (RemoteCorresp) dataManager.findFirstDictionaryItem(profile, "RemoteCorresp", statements);
    }
    
    public static int codeToIndex(final String ndsCode) {
        // "0" maps to 0 and "1" maps to 1; every other code, including "", maps to 2.
        switch (ndsCode) {
            case "0":
                return 0;
            case "1":
                return 1;
            default:
                return 2;
        }
    }
    
    public static void applyMask(final FieldType type, final Editable editable, final String str) {
        // A null result, such as for empty text or an unmasked type, leaves the editable
        // untouched.
        final String maskedInput = getPlaceholderMaskedValue(type, str);
        // The replaced range is 0 to str.length(), so str must not be longer than the editable's
        // current text.
        if (maskedInput != null) editable.replace(0, str.length(), maskedInput);
    }
    
    /**
     * Удаляет из списка newVo первый элемент, если он совместим с классом aClass и равен последнему
     * совместимому с aClass элементу списка oldVo.
     *
     * @param oldVo  первый список объектов значений
     * @param newVo  второй список объектов значений
     * @param aClass класс для проверки элементов
     */
    public static void removeDuplicateHead(final List oldVo, final List newVo, final Class aClass) {
        // Nothing happens when either list is null or empty or no class is given.
        if (oldVo == null || oldVo.isEmpty() || newVo == null || newVo.isEmpty() || aClass == null) {
            return;
        }
        Object compare = newVo.get(0);
        // An element counts only when its runtime class is aClass or a supertype of aClass;
        // otherwise newVo is left as it is.
        if (compare != null && compare.getClass().isAssignableFrom(aClass)) {
            compare = null;
            // Walks oldVo backwards to find the last element that passes the same class check.
            for (int i = oldVo.size() - 1; i >= 0; i--) {
                final Object el = oldVo.get(i);
                if (el != null && el.getClass().isAssignableFrom(aClass)) {
                    compare = el;
                    break;
                }
            }
            // When oldVo has no such element, compare is null and the head stays; otherwise the
            // heads are compared with equals.
            if (newVo.get(0).equals(compare)) {
                newVo.remove(0);
            }
        }
    }
    
    public static String normalizePhoneIfPlus(final String recipientAccount) {
        String recipientAccount1 = recipientAccount;
        // Strings that do not start with +7 pass through unchanged.
        if (recipientAccount != null && recipientAccount.startsWith("+7")) {
            // Only a valid +7 number with ten digits is reformatted, for example "+79161234567"
            // becomes "+7 (916) 123-45-67"; other +7 text is returned as given.
            if (isValidPhone(recipientAccount)) {
                recipientAccount1 = getPlaceholderMaskedValue(FieldType.PHONE, recipientAccount);
            } else {
                return recipientAccount1;
            }
        }
        return recipientAccount1;
    }
    
    public static String getPlaceholderMaskedValue(final FieldType type, final String val) {
        final Character separator = getMaskSeparator(type);
        final String pattern = getMaskForType(type);
        // Gives null for empty input, for non-phone types with no separator (such as DATE), and
        // for types with no mask.
        if (TextUtils.isEmpty(val) || (separator == null && type != FieldType.PHONE) || pattern == null) return null;
        // Account input is reduced to digits first, so text that already carries non-digit
        // separators is masked again from its bare digits.
        final StringBuilder builder = new StringBuilder(type == FieldType.ACCOUNT ? val.replaceAll("\\D", "") : val);
        final int lastSepIndex = getLastSeparatorIndex(type);
        // The builder grows as characters are inserted, so the bound is checked again on each
        // pass; positions after the last separator need nothing inserted.
        for (int i = 0; i < builder.length() && i < lastSepIndex + 1; i++) {
            final boolean seperatorPosition = isSeparatorPosition(type, i);
            // Phone masks use a different fixed character at each position, while other types
            // always insert their one separator.
            final Character localSep = type == FieldType.PHONE ? "+7 (___) ___-__-__".charAt(i) : separator;
            // For "9161234567" the loop inserts "+", "7", " ", "(", ")", " ", "-" and "-" at their
            // positions, giving "+7 (916) 123-45-67".
            if (seperatorPosition && builder.charAt(i) != localSep) {
                builder.insert(i, localSep);
            }
        }
        // Cuts anything longer than the mask, so extra digits past the last slot are dropped.
        if (builder.length() > pattern.length()) {
            builder.delete(pattern.length(), builder.length());
        }
        return builder.toString();
    }
    
    public static boolean isValidPhone(final String phone) {
        // Requires the whole string to match phonePattern; null or empty text is never a valid
        // phone.
        return TextUtils.isEmpty(phone) ? false : phonePattern.matcher(phone).matches();
    }
    
    public static double sumFileSizes(final List<DocumentAttachment> attachments) {
        if (attachments != null && !attachments.isEmpty()) {
            double sum = 0.0;
            for (final DocumentAttachment attachment : attachments)
                sum += attachment.getMetaField("FileSize").getDoubleValue(0.0);
            return sum;
        }
        return 0.0;
    }
    
    public static <T extends ListItem> Comparator<T> getByValueComparator() {
        // Orders items by ascending priority through compareByValue.
        return (lhs, rhs) -> compareByValue(lhs, rhs);
    }
    
    public static boolean hasRubAccountWithSbp(final ClientProfile profile, final String chosenCustomId) {
        final Customer customer = profile.getCustomer(chosenCustomId);
        if (customer != null) {
            final FeatureSettings featureSettings = customer.getServiceSettings();
            // Both the new QR feature and the B2C feature must be enabled on the chosen customer's
            // service settings.
            final boolean showAction = customer.getServiceSettings().isEnabled(FeatureSettings.Feature.SBP_NEW_QR);
            final boolean isSbpEnabled = showAction && featureSettings.isEnabled(FeatureSettings.Feature.SBP_B2C);
            if (isSbpEnabled) {
                // Only accounts in "RUR" or "RUB" that pass the filter with the codes 0 and 4 are
                // searched.
                final List<Account> list = profile.filterAccounts(chosenCustomId, new String[]{"RUR", "RUB"}, new int[]{0, 4});
                for (final Account account : list) {
                    // Matches a fixed account name, ignoring case; the first match ends the search
                    // with true.
                    if ("р/с".equalsIgnoreCase(account.getName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    public static List<ContractorsGroup> groupCorrespondents(final List<RemoteCorresp> items) {
        final List<ContractorsGroup> groups;
        if (items != null && !items.isEmpty()) {
            // LinkedHashMap keeps groups in the order their first member appears in the input.
            final Map<String, ContractorsGroup> map = new LinkedHashMap<>();
            for (final RemoteCorresp elem : items) {
                final String key;
                if (!TextUtils.isEmpty(elem.getInn())) {
                    // The key is the INN followed by the fiscal reason code when there is one, so
                    // the same INN with different reason codes forms separate groups: "7700" with
                    // "01" keys as "770001".
                    key = !TextUtils.isEmpty(elem.getFiscalReasonCode()) ? elem.getInn().concat(elem.getFiscalReasonCode()) : elem.getInn();
                } else key = String.valueOf(elem.hashCode());
                // Items without a grouping key always start a group of their own
                ContractorsGroup group = !TextUtils.isEmpty(elem.getInn()) ? map.get(key) : null;
                if (group != null) group.addCorresp(elem);
                else {
                    // The first item seen for a key starts the group, and later items with that
                    // key are added to it.
                    group = new ContractorsGroup(elem);
                    map.put(key, group);
                }
            }
            groups = new ArrayList<>(map.values());
        } else {
            // Null or empty input gives an immutable empty list.
            groups = Collections.emptyList();
        }
        return groups;
    }
    
    public static Drawable getCardIcon(final Context context, final String cardType) {
        final String type = cardType == null ? "" : cardType;
        // Matching is on lower-cased substrings, so "VISA Classic" selects the Visa icon; the
        // checks run in order, so the first brand found wins.
        final String title = type.toLowerCase();
        @DrawableRes
        int drawableRes = R.drawable.ic_card;
        @StringRes
        int keyRes = R.string.key_cardTypeDefaultIcon;
        if (title.contains("visa")) {
            drawableRes = R.drawable.ic_visa;
            keyRes = R.string.key_cardTypeVisaIcon;
        } else if (title.contains("mastercard") || title.contains("master card") || title.contains("maestro")) {
            drawableRes = R.drawable.ic_mastercard;
            keyRes = R.string.key_cardTypeMasterCardIcon;
        } else if (title.contains("мир")) {
            drawableRes = R.drawable.ic_mir;
            keyRes = R.string.key_cardTypeMirIcon;
        }
        // Passes both the theme key and the default drawable to ThemeUtils.loadDrawable; unknown
        // or null card types use the generic card icon and default key.
        return ThemeUtils.loadDrawable(context, keyRes, drawableRes);
    }
    
    public static int getCategoryImage(final String categoryName) {
        if (TextUtils.isEmpty(categoryName)) {
            return 0;
        }
        // Upper-casing makes the lookup case-insensitive: "new" and "NEW" give the same image.
        String s = categoryName.toUpperCase();
        int img = 0;
        switch (s) {
            case "IN_PROCESS":
                img = R.drawable.category_image_in_process;
                break;
            case "NEW":
                img = R.drawable.category_image_new;
                break;
            case "REJECTED":
                img = R.drawable.category_image_rejected;
                break;
            case "COMPLETE":
                img = R.drawable.category_image_complete;
                break;
            case "DRAFTS":
                img = R.drawable.category_image_drafts;
                break;
        }
        // 0 means no image for empty names and for unknown categories.
        return img;
    }
    
    public static String getDocumentCategoryName(final Context context, final String categoryName) {
        final boolean empty = TextUtils.isEmpty(categoryName);
        if (empty) {
            // Empty names and unknown categories both resolve to the empty_string resource.
            return context.getString(R.string.empty_string);
        }
        String upperCaseName = categoryName.toUpperCase();
        String name = context.getString(R.string.empty_string);
        switch (upperCaseName) {
            case "ALL":
                name = context.getString(R.string.label_all);
                break;
            case "REJECTED":
                name = context.getString(R.string.DocumentsCategoryName_REJECTED);
                break;
            case "IN_PROCESS":
                name = context.getString(R.string.DocumentsCategoryName_IN_PROCESS);
                break;
            case "COMPLETE":
                name = context.getString(R.string.DocumentsCategoryName_COMPLETE);
                break;
            case "NEW":
                name = context.getString(R.string.DocumentsCategoryName_NEW);
                break;
            case "DRAFTS":
                name = context.getString(R.string.DocumentsCategoryName_DRAFTS);
                break;
        }
        return name;
    }
    
    public static String getServerErrorText(final String data) {
        // Only CRLF pairs are removed from the server text; a null value is shown as an empty
        // string inside the message.
        return MBSClient.getInstance().getString(R.string.server_error, data != null ? data.replace("\r\n", "") : "");
    }
    
    public static Long parseDateOrNull(final String date) {
        // Text that DateUtils does not accept as a date gives null, not an exception.
        return DateUtils.isValidDateString(date) ? DateUtils.parseDate(date, "dd.MM.yyyy") : null;
    }
    
    public static String[] formatDateParts(final Long date) {
        // A null date gives three empty parts, the same shape splitDateParts returns for invalid
        // text.
        return date != null ? DateUtils.formatDate(date, "dd.MM.yyyy").split("\\.") : new String[]{"", "", ""};
    }
    
    public static PaySendType getPaySendType(final String paySendCode) {
        if (!MBSClient.getInstance().isForegroundReady()) {
            return null;
        }
        // The profile's default send type takes precedence; the code is looked up only when there
        // is no default.
        PaySendType sendType = MBSClient.getInstance().getForegroundState().getDefaultPaySendType();
        if (sendType == null) {
            if (!TextUtils.isEmpty(paySendCode)) {
                sendType = MBSClient.getInstance().getForegroundState().getPaySendTypeByCode(paySendCode);
            }
        }
        return sendType;
    }
    
    public static String getDocumentTypeName(final Context context, final String typeTitle) {
        // Empty and unknown type titles both give "", so callers cannot tell them apart.
        if (TextUtils.isEmpty(typeTitle)) return "";
        int resId;
        switch (typeTitle) {
            case "PaymentOrder":
                resId = R.string.payment_order;
                break;
            case "CurTransfer":
                resId = R.string.cur_transfer;
                break;
            case "CancellationRequest":
                resId = R.string.cancellation_request;
                break;
            case "SystemFastPayQR":
                resId = R.string.applicationForCreationQRFullTitle;
                break;
            case "SystemFastPayBack":
                resId = R.string.refundViaSbp;
                break;
            case "SystemFastPay":
                resId = R.string.transferViaSbp;
                break;
            default:
                return "";
        }
        return context.getString(resId);
    }
    
    public static String joinErrorMessages(final List<Errors> errors) {
        final StringBuilder sb = new StringBuilder();
        if (errors != null) {
            for (final Errors e : errors) {
                // Messages are separated by single newlines with no trailing newline; a null list
                // gives "".
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append((e.getMessage()));
            }
        }
        return sb.toString();
    }
    
    public static String formatErrorsWithTitle(final List<Errors> error, final String title) {
        // The title always comes first, so an empty error list gives the title followed by a
        // newline.
        return String.format("%1$s\n%2$s", title, joinErrorMessages(error));
    }
    
    public static String joinErrorDescriptions(final List<Errors> error) {
        final StringBuilder sb = new StringBuilder();
        if (error != null) {
            for (final Errors e : error) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                // Joins the error codes, not their messages, in the same newline-separated form as
                // joinErrorMessages.
                sb.append(e.getCode());
            }
        }
        return sb.toString();
    }
    
    public static String appendFatalError(final Context context, final String error) {
        final String fatal = context.getString(R.string.fatal_error);
        // The fatal-error text always comes last; with no error it stands alone.
        return error != null ? error.concat("\n").concat(fatal) : fatal;
    }

    /** The user works in a branch of the bank rather than in the whole bank system. */
    public static boolean isSubsidiaryMode() {
        return MBSClient.getInstance().getForegroundState().getDocument().getCard().isBankBranch();
    }

    /** A statement line's operation as the server writes it (0 debit, 1 credit); other text gives 0. */
    public static int value2status(final String value) {
        return ValueParser.parseLocaleInt(value, 0);
    }
}
