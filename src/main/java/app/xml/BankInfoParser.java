/*
 * Builds one BankRu and its list of CorrAccount records from a SAX stream. An r element fills the
 * bank from its attributes and also prepares a default account from the bank's own d and h values.
 * A corraccounts element starts an empty list, and each corracc element appends an account that
 * takes its BIC from the d value of the last r seen, so corracc must follow r. When r closes and
 * no list exists yet, the prepared default account becomes the only list entry. After parsing,
 * results are read through getBank and getCorrAccounts; either stays null if the matching elements
 * never appear.
 */
package app.xml;

import com.valritix.mbcphone.structures.BankRu;
import com.valritix.mbcphone.structures.CorrAccount;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Handler for bank information requests
 */
public class BankInfoParser extends BaseResponseHandler {
    private BankRu bank;
    /**
     * BIC taken from attribute d of the last r element and copied into every correspondent
     * account; it is not reset, so an r without d keeps the previous value.
     */
    private String accountId;
    /**
     * Value of attribute h of the last r element; a corracc whose number equals it is flagged as
     * the default account.
     */
    private String accountMark;
    private List<CorrAccount> corrAccounts;
    /**
     * Default account built from the bank attributes; it is added at the end of r only if no list
     * exists yet, and a later corraccounts element replaces that list.
     */
    private CorrAccount currentAccount;
    /**
     * Text of the current element; it is recreated at every startElement, so it holds only text
     * received since the last opening tag.
     */
    private StringBuilder elementText;

    public BankInfoParser() {
        super();
    }

    /**
     * Returns 0 for null or empty input, so missing numeric attributes default to 0; non-numeric
     * text still makes Long.valueOf throw NumberFormatException.
     */
    private long parseLongOrZero(String value) {
        if(value != null && !value.equals("")) {
            return Long.valueOf(value);
        } else {
            return 0l;
        }
    }

    private void parseBank(Attributes attributes) {
        bank = new BankRu();
        for(int i = 0; i < attributes.getLength(); i++) {
            // Attribute names are lowercased, so matching ignores case; names not listed in the
            // switch are ignored.
            String attName = attributes.getLocalName(i).toLowerCase();
            String attValue = attributes.getValue(i);
            switch(attName) {
                case "b":
                    bank.setType(attValue);
                    break;
                case "c":
                    bank.setName(attValue);
                    break;
                case "d":
                    // Attribute d feeds both the bank's BIC and accountId, which later corracc
                    // accounts reuse as their BIC.
                    accountId = attValue;
                    bank.setBic(attValue);
                    break;
                case "f":
                    bank.setPlaceType(attValue);
                    break;
                case "g":
                    bank.setPlace(attValue);
                    break;
                case "h":
                    // Attribute h is kept in accountMark so parseCorrAccount can mark the matching
                    // account as default.
                    accountMark = attValue;
                    bank.setCorrAccount(attValue);
                    break;
                case "j":
                    // Numeric attributes go through parseLongOrZero, so an empty value becomes 0
                    // instead of failing.
                    bank.setUer(parseLongOrZero(attValue));
                    break;
                case "k":
                    bank.setRegion(parseLongOrZero(attValue));
                    break;
                case "m":
                    bank.setInternalUer(parseLongOrZero(attValue));
                    break;
                case "n":
                    bank.setAddress(attValue);
                    break;
                case "q":
                    bank.setPhone(attValue);
                    break;
                case "s":
                    bank.setBankStatusMark(attValue);
                    break;
                case "v":
                    bank.setBankStatusDescription(attValue);
                    break;
                case "w":
                    bank.setZip(attValue);
                    break;
                case "x":
                    bank.setLicense(attValue);
                    break;
                case "z":
                    bank.setRkcbik(attValue);
                    break;
                case "qq":
                    bank.setExternalUer(parseLongOrZero(attValue));
                    break;
                case "gbn":
                    bank.setGluedName(attValue);
                    break;
            }
        }
        //создаем счет на основе банка
        currentAccount = new CorrAccount();
        // The default account copies the BIC and number held in the shared fields and is always
        // marked default.
        currentAccount.setBic(accountId);
        currentAccount.setAccountNumber(accountMark);
        currentAccount.setIsDefault(1);
    }

    private void parseCorrAccount(Attributes attributes) {
        // This local variable shadows the currentAccount field, so the bank's default account is
        // left untouched.
        CorrAccount currentAccount = new CorrAccount();
        for(int i = 0; i < attributes.getLength(); i++) {
            String attName = attributes.getLocalName(i).toLowerCase();
            String attValue = attributes.getValue(i);
            switch(attName) {
                case "a":
                    currentAccount.setAccountNumber(attValue);
                    break;
            }
        }
        currentAccount.setBic(accountId);
        // Sets 1 when the account number equals the bank's h value and 0 otherwise; for example,
        // with h = "301", a = "301" gives 1 and a = "302" gives 0.
        currentAccount.setIsDefault(currentAccount.getAccountNumber().equals(accountMark) ? 1 : 0);
        // Requires an earlier corraccounts element, because corrAccounts is only created there or
        // at the end of r.
        corrAccounts.add(currentAccount);
    }

    /**
     * Обработка текста вхождения элемента в данные.
     *
     * @param ch            - массив содержимого символов
     * @param start         - индекс первого символа
     * @param length        - количество символов
     */
    public void characters(final char[] ch, final int start, final int length) {
        super.characters(ch, start, length);
        // Accumulates text, because SAX may deliver one element's text in several chunks.
        elementText.append(ch, start, length);
    }

    /**
     * Обработка конца вхождения элемента в данные.
     *
     * @param uri       - пространство имен
     * @param localName - локальное имя
     * @param qName     - квалифицированное имя
     */
    public void endElement(final String uri, final String localName, final String qName) {
        super.endElement(uri, localName, qName);
        // At the close of r, falls back to a one-item list holding the default account when no
        // corraccounts element was met.
        if(localName.equalsIgnoreCase("r")) {
            if(corrAccounts == null && currentAccount != null) {
                corrAccounts = new ArrayList<>();
                corrAccounts.add(currentAccount);
            }
        }
    }

    public BankRu getBank() {
        return bank;
    }

    public List<CorrAccount> getCorrAccounts() {
        return corrAccounts;
    }

    /** Обработка начала вхождения элемента в данные. */
    @Override
    public void startElement(final String uri, final String localName, final String qName, Attributes atts) {
        super.startElement(uri, localName, qName, atts);
        // Resets the text buffer so text from the previous element does not carry over.
        elementText = new StringBuilder();
        if(localName.equalsIgnoreCase("r")) {
            parseBank(atts);
        } else if(localName.equalsIgnoreCase("corraccounts")) {
            // Creating a new list here discards any fallback list made when r closed.
            corrAccounts = new ArrayList<>();
        } else if(localName.equalsIgnoreCase("corracc")) {
            parseCorrAccount(atts);
        }
    }
}
