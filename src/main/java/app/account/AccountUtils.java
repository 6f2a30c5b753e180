/*
 * Keeps the current customer, account and master currency in the app's shared preferences and
 * answers questions about them against a ClientProfile. Account id 0 means no single account is
 * chosen, and the stored master currency code then stands for a group of accounts; -1 is the
 * default when nothing is stored. selectCurrentAccount first makes sure the customer is valid,
 * then stores either the only account's id or a currency code for the group. The remaining methods
 * format and mask account numbers and check currency, seizure and signing rights.
 */
package app.account;

import android.text.TextUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.AccountGroup;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.FunctionalitySettings;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountUtils
{
    /**
     * Only 0 marks the currency-group mode; the default -1 from getCurrentAccountId is treated as
     * an ordinary id.
     */
    public static boolean isNoAccountId(int accountId) {
        return accountId == 0;
    }

    public static void clearCurrentAccount() {
        MBSClient.getInstance().getPreferences().edit()
                .remove("currentAccountId")
                .remove("currentMasterAccountISOCode")
                .apply();
    }

    public static void setCurrentAccountId(int accountId) {
        MBSClient.getInstance().getPreferences().edit()
                .putInt("currentAccountId", accountId)
                .apply();
    }

    public static void setCurrentCustomerId(String customerId) {
        MBSClient.getInstance().getPreferences().edit()
                .putString("currentCustomerId", customerId)
                .apply();
    }

    /**
     * Storing a code also sets the account id to 0, so the currency-group mode takes over; storing
     * null sets the id to -1 instead.
     */
    public static void setCurrentMasterAccountISOCode(String isoCode) {
        MBSClient.getInstance().getPreferences().edit()
                .putString("currentMasterAccountISOCode", isoCode)
                .putInt("currentAccountId", isoCode != null ? 0 : -1)
                .apply();
    }

    public static void setNoLicensePhotoPay(String message) {
        MBSClient.getInstance().getPreferences().edit()
                .putString("noLicensePhotoPay", message)
                .apply();
    }

    /**
     * With one account, its id is stored. With several, the stored currency is kept if the
     * customer's group still offers it, otherwise the group's first currency is used. The customer
     * must have at least one account, since get(0) is read otherwise.
     */
    public static void selectCurrentAccount(ClientProfile clientProfile)
    {
        String currentCustomerId = ensureCurrentCustomerId(clientProfile);

        List<Account> accounts = clientProfile.getAccountsOf(currentCustomerId);
        int accountNumber = accounts.size();

        if (accountNumber > 1) {
            String appMasterID = getCurrentMasterAccountISOCode();
            AccountGroup group = clientProfile.getGroup(currentCustomerId);
            if (TextUtils.isEmpty(appMasterID) || !group.getCurrencies().contains(appMasterID)) {
                Iterator<String> iterator = group.getCurrencies().iterator();
                // A group with no currencies keeps the old value, possibly null, which then makes
                // setCurrentMasterAccountISOCode store account id -1.
                appMasterID = iterator.hasNext() ? iterator.next() : appMasterID;
            }
            AccountUtils.setCurrentMasterAccountISOCode(appMasterID);
        } else {
            AccountUtils.setCurrentAccountId(accounts.get(0).getId());
        }

    }


    /**
     * When the stored id matches no customer, falls back to the first customer's bank record id
     * and persists it; requires a non-empty customer list.
     */
    public static String ensureCurrentCustomerId(ClientProfile clientProfile) {
        String customerId = getCurrentCustomerId();
        Customer customer = clientProfile.getCustomer(customerId);

        if (customer == null) {
            customerId = clientProfile.getCustomers().get(0).getBankRecordId();
            setCurrentCustomerId(customerId);
        }
        return customerId;
    }

    /**
     * Inserts a separator into str at each index where the template has one, and upper-cases the
     * text as it goes. Example: "1234567890" gets spaces at 5, 9 and 11 in turn, giving "12345 678
     * 9 0"; the loop then returns once the index passes the string's end.
     */
    public static String formatWithTemplate(String str) {
        if (!TextUtils.isEmpty(str)) {
            int length = getAccountNumberTemplate().length();
            // Template length is 23, so inputs longer than 20 characters are returned unchanged.
            if (str.length() > length - 3) return str;
            for (int index = 0; index < length; index++) {
                if (str.length() < index + 1)
                    return str;

                if (getAccountNumberTemplate().charAt(index) ==  getSeparatorChar()) {
                    str = ((String) str.subSequence(0, index) + getSeparatorChar()).concat((String) str.subSequence(index, str.length()));
                }
                str = str.toUpperCase(Locale.getDefault());
            }

        }
        return str;
    }


    /**
     * Values of 12 or more characters become "..." plus their last 12 characters; for example, a
     * 16-character value loses its first four.
     */
    public static String truncateToLast12(String value) {
        if (!TextUtils.isEmpty(value) && value.length() >= 12) {
            return "...".concat(value.substring(value.length() - 12));
        }
        return value;
    }

    public static int getCurrentAccountId() {
        return MBSClient.getInstance().getPreferences().getInt("currentAccountId", -1);
    }

    /**
     * In currency-group mode, returns every id in the current customer's group for the given
     * currency. Otherwise returns only the current id and ignores the currency argument.
     */
    public static int[] getAccountIdsFor(String isoCurrencyCode) {
        int currentAccountId = getCurrentAccountId();
        if (AccountUtils.isNoAccountId(currentAccountId))
            return MBSClient.getInstance().getForegroundState().getClientProfile()
                    .getGroup(AccountUtils.getCurrentCustomerId()).getIdsForCurrency(isoCurrencyCode);
        return new int[] { currentAccountId };
    }

    public static String getCurrencyCode(final int accountId) {
        return resolveCurrencyCode(accountId, MBSClient.getInstance().getForegroundState().getClientProfile());
    }

    /**
     * Id 0 resolves to the stored master currency; an id not found in the profile yields null.
     */
    public static String resolveCurrencyCode(final int accountId, ClientProfile clientProfile) {
        final String currencyISOCode;
       if (isNoAccountId(accountId))
            currencyISOCode = getCurrentMasterAccountISOCode();
        else
        {
            Account account = clientProfile.getAccountById(accountId);
            currencyISOCode = account != null ? account.getCurrency().getCode() : null;
        }
        return currencyISOCode;
    }

    public static String getCurrentCurrencyLabel() {
        String currencyCode = getCurrencyCode(getCurrentAccountId());
        return currencyCode != null ? AmountTextFormatter.currencySign(currencyCode) : "";
    }

    public static String getCurrentCustomerId() {
        return MBSClient.getInstance().getPreferences().getString("currentCustomerId", "");
    }

    public static String getCurrentMasterAccountISOCode() {
        return MBSClient.getInstance().getPreferences().getString("currentMasterAccountISOCode", null);
    }

    public static String getAccountNumberTemplate() {
        return "_____ ___ _ ___________";
    }


    public static String getMaskedAccountNumber(Account account) {
        return getMaskedAccountNumber(account.getAccountNumber());
    }

    /**
     * A non-empty mask setting from the "UI" section takes priority; otherwise the number is
     * shortened by maskMiddle.
     */
    public static String getMaskedAccountNumber(String accountNumber) {
        String mask = MBSClient.getInstance().getAppServices().getFunctionalitySettings()
                .getSetting("UI", FunctionalitySettings.SettingKey.UI_MAIN_PAGE_MASK_ACCOUNT.toString());

        if (!TextUtils.isEmpty(mask))
            return applyMask(accountNumber, mask);

        return maskMiddle(accountNumber, false);
    }

    /**
     * Example: "1234567890" gives "12345...67890", or "...67890" when trailingDots is true. Text
     * shorter than five characters gives just "...".
     */
    public static String maskMiddle(String text, boolean trailingDots) {
        int count = 5;
        if (!TextUtils.isEmpty(text) && text.length() >= count) {
            String dots = trailingDots ? "" : text.substring(0, count);
            return dots.concat("...").concat((text.substring(text.length() - count)));
        }
        return "...";
    }

    public static String getNoLicensePhotoPayMessage() {
        String message = MBSClient.getInstance().getPreferences().getString("noLicensePhotoPay", null);
        return TextUtils.isEmpty(message) ? MBSClient.getInstance().getString(R.string.message_no_license_photo_pay) : message;
    }

    /**
     * Splits the mask into runs of '#' or '-' and runs of other characters. In a '#'/'-' run, each
     * position consumes one source character: '#' copies it and '-' drops it. Once the source runs
     * out, the rest of the mask is appended literally. Example: mask "## --##" with source "12345"
     * gives "12", then " ", then 3 and 4 dropped, 5 copied and a literal "#", so the result is "12
     * 5#".
     */
    private static String applyMask(String source, String mask) {

//      Matching hashes or dashes
        Matcher m = Pattern.compile("([#-]+|[^#-]+)").matcher(mask);

        char[] chars = source.toCharArray();

        StringBuilder sb = new StringBuilder();
        int i = 0;

        matching:
        while(m.find()) {
            String match = m.group();

//          Check for fixed parts of mask.
            if (!Pattern.matches("^[^#-]+$", match) && i < chars.length) {
                int shift = 0;
                while (true) {
                    // The whole mask part was filled from the source
                    if (shift >= match.length()) {
                        // Jumps to the next run so the consumed placeholder run is not appended
                        // literally as well.
                        continue matching;
                    }
                    if (i >= chars.length) {
                        // The unfilled rest of the run is kept and appended literally as
                        // placeholders.
                        match = match.substring(shift);
                        break;
                    }
                    shift++;

                    if (match.charAt(shift - 1) == '#') {
                        sb.append(chars[i]);
                    }

                    i++;
                }
            }

            sb.append(match);
        }

        return sb.toString();
    }

    public static String removeSpacesAndDots(String accountNumber) {
        // Example: "12345 678.90" becomes "1234567890".
        return accountNumber.replaceAll("[\\ \\.]", "");
    }

    public static char getSeparatorChar() {
        return ' ';
    }


    /**
     * In currency-group mode, checks every account of the current customer's group in the stored
     * master currency and returns true if any has a seizure. Ids missing from the profile are
     * skipped.
     */
    public static boolean hasAccountWithSeizure(int accountId, ClientProfile clientProfile) {
        if (isNoAccountId(accountId)) {

            AccountGroup accountGroup = clientProfile.getGroup(getCurrentCustomerId());
            int[] ids = accountGroup.getIdsForCurrency(getCurrentMasterAccountISOCode());

            for (int id : ids) {
                Account account = clientProfile.getAccountById(id);
                if (account != null && account.hasSeizure())
                    return true;
            }

        } else {
            Account account = clientProfile.getAccountById(accountId);
            if (account != null && account.hasSeizure())
                return true;
        }
        return false;
    }

    public static boolean hasAccountsFor(ClientProfile clientProfile, int[] accountIds) {
        List<Account> accounts = clientProfile.getRurAccounts(AccountUtils.getCurrentCustomerId(), accountIds);
        // True only when a non-null, non-empty list comes back.
        return accounts != null && accounts.size() > 0;
    }

    // by iso currency code
    public static boolean isRubAccount(Account account) {
        return account != null && "RUR".equals(account.getCurrency().getCode());
    }

    // by account id
    public static boolean isRubCurrency(int accountId, ClientProfile clientProfile) {
        // Accepts both "RUR" and "RUB", while isRubAccount matches only "RUR".
        String currencyCode = resolveCurrencyCode(accountId, clientProfile);
        return "RUR".equals(currencyCode) || "RUB".equals(currencyCode);
    }

    public static boolean isCurrentAccountRub(ClientProfile clientProfile) {
        return isRubCurrency(getCurrentAccountId(), clientProfile);
    }


    public static boolean isCurrentCustomerAllowed(ClientProfile clientProfile) {
        return isCustomerAllowed(clientProfile, getCurrentCustomerId());
    }
    /**
     * Id 0 checks the current customer. Otherwise the account's customer name is passed to
     * canSign, and an unknown account yields false.
     */
    public static boolean isAccountAllowed(ClientProfile clientProfile, int accountId) {

        if (isNoAccountId(accountId))
            return isCustomerAllowed(clientProfile, getCurrentCustomerId());

        Account account = clientProfile.getAccountById(accountId);
        return account != null && isCustomerAllowed(clientProfile, account.getCustomerName());
    }

    public static boolean isCustomerAllowed(ClientProfile clientProfile, String customerId) {
        return clientProfile.canSign(customerId);
    }

    public static boolean isCurrentMasterAllowed(ClientProfile clientProfile) {
        return isMasterAllowed(clientProfile, getCurrentCustomerId());
    }

    public static boolean isMasterAllowed(ClientProfile clientProfile, String masterISO) {
        return clientProfile.canPayPhoto(masterISO);
    }
}
