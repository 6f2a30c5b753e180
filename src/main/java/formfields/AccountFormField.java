package formfields;

import com.valritix.mbcphone.widget.fields.model.WidgetField;

/**
 * Model of an account field (AccountFieldView): the account number as text, the bank as title,
 * and the balance with its currency when the settings allow them.
 */
public class AccountFormField extends WidgetField {

    private String accountDescription;
    private String accountRest;
    private String currencyCode;

    public String getAccountDescription() {
        return accountDescription;
    }

    public String getAccountRest() {
        return accountRest;
    }

    public void setAvailableRest(String accountRest) {
        this.accountRest = accountRest;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyLabel(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * The dictionary of a field is kept as its label (FieldParser reads the "dictionary"
     * attribute into it).
     */
    public void setDictionary(String dictionary) {
        setLabel(dictionary);
    }
}
