/*
 * Collects accounts from a SAX stream: each "A" element with more than one attribute becomes one
 * Account, filled attribute by attribute through applyField and appended to the list that
 * getAccounts returns. Element names match without regard to case, but attribute names must match
 * exactly. Amounts and counts go through ValueParser with 0 as the default. An exception while
 * filling an account drops only that account, and the parse goes on.
 */
package app.xml;

import android.text.TextUtils;

import app.account.ValueParser;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.Currency;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class AccountParser extends BaseResponseHandler {

    /**
     * Grows across the whole parse and is never cleared, so a reused parser keeps earlier
     * accounts; getAccounts hands out this same list, not a copy.
     */
    private List<Account> accounts = new ArrayList<>();

    public List<Account> getAccounts() {
        return accounts;
    }

    /**
     * Maps one attribute name to one Account setter. Null or empty names return at once, and names
     * not listed fall through the switch, so unknown attributes leave the account unchanged.
     */
    private void applyField(Account account, String attr, String value) {
        if (TextUtils.isEmpty(attr)) {
            return;
        }
        switch (attr) {
            case "a": {
                account.setAccountNumber(value);
                break;
            }
            case "f": {
                account.setBankName(value);
                break;
            }
            case "id": {
                account.setBankRecordId(value);
                break;
            }
            case "o": {
                account.setCustomerName(value);
                break;
            }
            case "t": {
                account.setType(parseCount(value));
                break;
            }
            case "e": {
                account.setName(value);
                break;
            }
            case "v": {
                // "v" is the letter code and "y" the ISO number of the account's currency.
                account.setCurrency(new Currency(account.getCurrency().getIsoCurrCode(), value));
                break;
            }
            // Each currency case builds a new Currency that keeps the other half from the current
            // one, so "v" and "y" may arrive in either order and the result is the same.
            case "y": {
                account.setCurrency(new Currency(value, account.getCurrency().getCode()));
                break;
            }
            case "sa": {
                account.setSeizureAmount(parseAmount((value)));
                break;
            }
            case "sdoc": {
                account.setSeizureFilingAmount(parseAmount(value));
                break;
            }
            case "clientName": {
                account.setClientName(value);
                break;
            }
            case "withAccept":{
                account.setWithAccept(parseCount(value));
                break;
            }
            case "b": {
                account.setCurrentRest(parseAmount(value));
                break;
            }
            case "c": {
                account.setAccountCreditAmount(parseAmount(value));
                break;
            }
            case "d": {
                account.setAccountDebitAmount(parseAmount(value));
                break;
            }
            case "ab": {
                account.setAvailableRest(parseAmount(value));
                break;
            }
            case "card": {
                account.setCorpCardCount(parseCount(value));
                break;
            }
            case "u": {
                // A value that does not parse as a long passes null as ValueParser's default, so
                // the date can be left null.
                account.setAvailableBalanceDate(ValueParser.parseLocaleLong(value,
                        null));
                break;
            }
            case "s": {  //displayInRequisites
                account.setDisplayInRequisites(parseCount(value));
                break;
            }
            case "i": { //comment2
                account.setComment2(value);
                break;
            }
            case "h": {
                account.setTypeName(value);
                break;
            }
            case "swa": { //seizureWholeAmount
                account.setSeizureWholeAmount(parseCount(value));
                break;
            }
            case "w": {
                account.setSeizureCardWarningText(value);
                break;
            }
        }
    }

    /**
     * Attributes are applied in document order, so a repeated name keeps its last value. The
     * last-update time is then set to 0 for every account, whatever the input holds.
     */
    private void readAttributes(Account account, Attributes a) {
        for (int i = 0; i < a.getLength(); i++) {
            applyField(account, a.getLocalName(i), a.getValue(i));
        }
        account.setDateTimeLastUpdate(0L);


    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) {
        super.startElement(uri, localName, qName, a);

        // The length check skips an "A" element with zero or one attribute, for example a bare
        // <A/> or one that carries only "a".
        if (localName.equalsIgnoreCase("A") && a.getLength() > 1) {
            // Any exception from a setter or a parse discards this account before it is added, and
            // later elements are still read.
            try {
                Account account = new Account();
                readAttributes(account, a);
                accounts.add(account);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Parses a decimal amount, passing 0 as ValueParser's default.
     */
    private double parseAmount(String value) {
        return ValueParser.asDouble(value, 0d);
    }

    /**
     * Parses an integer flag or count, passing 0 as ValueParser's default.
     */
    private int parseCount(String value) {
        return ValueParser.asInt(value, 0);
    }
}
