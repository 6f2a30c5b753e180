/*
 * Collects payment receiver details from the attributes of f elements into one Bundle returned by
 * getReceiverData. Known attribute names map to fixed Bundle keys, and a later f overwrites
 * earlier values under the same key.
 */
package app.xml;

import android.os.Bundle;

import app.account.ValueParser;

import org.xml.sax.Attributes;

/**
 * Парсер сообщения с информацией о получателе платежа
 */
public class ReceiverInfoParser extends BaseResponseHandler {
    /**
     * Created once per parser, so every f element writes into the same Bundle.
     */
    private final Bundle receiverData = new Bundle();

    public ReceiverInfoParser() {
        super();
    }

    /**
     * Возвращает информацию о получателе платежа
     */
    public Bundle getReceiverData() {
        return receiverData;
    }

    /** Обработка начала вхождения элемента в данные. */
    public void startElement(final String uri, final String localName, final String qName, Attributes atts) {
        super.startElement(uri, localName, qName, atts);
        if(localName.equalsIgnoreCase("f")) {
            for(int i = 0; i < atts.getLength(); i++) {
                String value = atts.getValue(i);
                String attrName = atts.getLocalName(i);
                // Attribute names are matched case-sensitively here, unlike the element name
                // above.
                switch(attrName) {
                    case "fio":
                        receiverData.putString("ReceiverName", value);
                        break;
                    case "inn":
                        receiverData.putString("INN", value);
                        break;
                    case "pam":
                        receiverData.putString("PAM", value);
                        break;
                    case "diffResult":
                        // diffResult is stored as an int, with 1 passed as the fallback for text
                        // that cannot be parsed.
                        receiverData.putInt("DIFF_RESULT", ValueParser.parseLocaleInt(value, 1));
                        break;
                }
            }
        }
    }
}
