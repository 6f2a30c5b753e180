/*
 * Reads processing counters and the client's key list from a SAX response. A C element sets the
 * total, success and fail counters from its attributes. Each K element becomes a CryptoKeyInfo
 * whose key type comes from its t code. The getters are meant to be read after parsing, and the
 * counters stay 0 if no C element arrives.
 */
package app.xml;

import com.valritix.mbcphone.structures.ConfirmationMethod;
import com.valritix.mbcphone.structures.CryptoKeyInfo;

import app.account.ValueParser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Разбор счетчиков обработки и перечня ключей клиента.
 */
public class CounterParser extends BaseResponseHandler {

    /**
     * The three counters keep Java's default 0 until a C element supplies them.
     */
    private int success;
    private int total;
    private int fail;
    /**
     * Keys are appended in the order the K elements appear.
     */
    private List<CryptoKeyInfo> keys = new ArrayList<>();

    public CounterParser() {
    }

    /** Парсим счетчики */
    private void parseCounters(Attributes attributes) {
        // Attribute names are lower-cased, so ALL, All and all all set total. Unknown attributes
        // are skipped, 0 is passed as the fallback for each value, and a later C element
        // overwrites earlier counters.
        for (int i = 0; i < attributes.getLength(); i++) {
            String key = attributes.getLocalName(i).toLowerCase(); // наименование атрибута
            String stringValue = attributes.getValue(i); // значение атрибута
            switch (key) {
                case "all":
                    total = ValueParser.parseLocaleInt(stringValue, 0);
                    break;
                case "success":
                    success = ValueParser.parseLocaleInt(stringValue, 0);
                    break;
                case "fail":
                    fail = ValueParser.parseLocaleInt(stringValue, 0);
                    break;
            }
        }
    }

    /** Возвращает общее количество */
    public int getTotal() {
        return total;
    }

    /** Возвращает неуспешный результат */
    public int getFail() {
        return fail;
    }

    /** Возвращает список ключей */
    public List<CryptoKeyInfo> getKeys() {
        return keys;
    }

    /** Возвращает успешный результат */
    public int getSuccess() {
        return success;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        super.startElement(uri, localName, name, attributes);

        // Парсинг счетчиков
        if (localName.equalsIgnoreCase("C")) {
            parseCounters(attributes);
        }
        // Парсинг ключа
        else if (localName.equalsIgnoreCase("K")) {
            CryptoKeyInfo cryptoKeyInfo = new CryptoKeyInfo();
            cryptoKeyInfo.setAlias(attributes.getValue("u"));
            cryptoKeyInfo.setLabel(attributes.getValue("p"));
            int keySize = -1;
            // -1 is passed as the fallback when reading the key size from n.
            cryptoKeyInfo.setKeySize(ValueParser.parseLocaleInt(attributes.getValue("n"), keySize));
            String confirmation = attributes.getValue("t");
            // A missing or empty t is treated as code 1, so such a key is typed SMS.
            if(confirmation == null || "".equals(confirmation)) {
                confirmation = "1";
            }
            ConfirmationMethod km = ConfirmationMethod.NONE;
            // Codes other than 1, 3 and 4 leave the type NONE. Only code 4 also copies attribute k
            // into the description. For example, t="4" k="x" gives PAY_CONTROL with description x.
            switch (confirmation) {
                case "1":
                    km = ConfirmationMethod.SMS;
                    break;
                case "3":
                    km = ConfirmationMethod.E_TOKEN;
                    break;
                case "4":
                    km = ConfirmationMethod.PAY_CONTROL;
                    cryptoKeyInfo.setDescription(attributes.getValue("k"));
                    break;
            }
            cryptoKeyInfo.setKeyType(km);
            keys.add(cryptoKeyInfo);
        }
    }
}
