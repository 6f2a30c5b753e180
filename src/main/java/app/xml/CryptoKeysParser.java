/*
 * Reads the client's key list from a SAX response handled by StatusElementHandler. Each S or K
 * element becomes a CryptoKeyInfo with alias, label and a confirmation method decoded from
 * attribute t. The keys are appended in document order and read through getKeys after parsing.
 */
package app.xml;

import com.valritix.mbcphone.structures.ConfirmationMethod;
import com.valritix.mbcphone.structures.CryptoKeyInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Разбор перечня ключей клиента с указанием способа подтверждения.
 */
public class CryptoKeysParser extends StatusElementHandler {

    /** Результат парсинга */
    private List<CryptoKeyInfo> keys = new ArrayList<>();

    /** Конструктор с режимом обработки */
    public CryptoKeysParser(int pMode) {
        // The processing mode goes unchanged to StatusElementHandler.
        super(pMode);
    }

    /** Вовращает результат парсинга */
    public List<CryptoKeyInfo> getKeys() {
        return keys;
    }

    /* 01. Событие, возникающее в начале элемента */
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        super.startElement(uri, localName, name, attributes);

        // Парсинг ключа
        if (localName.equalsIgnoreCase("S") || localName.equalsIgnoreCase("K")) {
            CryptoKeyInfo cryptoKeyInfo = new CryptoKeyInfo();
            cryptoKeyInfo.setAlias(attributes.getValue("u"));
            cryptoKeyInfo.setLabel(attributes.getValue("p"));
            String confirmation = attributes.getValue("t");
            // A missing or empty t counts as code 1, which makes the key SMS.
            if(confirmation == null || "".equals(confirmation)) {
                confirmation = "1";
            }
            ConfirmationMethod km = ConfirmationMethod.NONE;
            // Codes other than 1, 3 and 4 leave the type NONE. Code 4 also stores attribute k as
            // the description.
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
