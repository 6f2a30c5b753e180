/*
 * Collects the confirmation methods that a SAX response offers. Each a element's v attribute is
 * mapped to a ConfirmationMethod and appended in document order. When the document ends, an empty
 * list is replaced by null, so getFirstType gives a settled answer only after parsing has
 * finished.
 */
package app.xml;

import com.valritix.mbcphone.structures.ConfirmationMethod;

import app.account.ValueParser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Разбор доступных способов подтверждения (элементы a).
 */
public class AuthTypeParser extends BaseResponseHandler {

    /**
     * Filled by startElement in document order and nulled by endDocument when nothing was
     * recognised.
     */
    private List<ConfirmationMethod> authTypes = new ArrayList<>();

    public AuthTypeParser() {
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        // After a document without recognised a elements, authTypes becomes null rather than
        // empty, and getFirstType returns null in both cases.
        if(authTypes != null && authTypes.size() == 0) {
            authTypes = null;
        }
    }

    /**
     * Возвращает первый способ подтверждения
     * @return first type или null
     */
    public ConfirmationMethod getFirstType() {
        return authTypes == null || authTypes.isEmpty() ? null : authTypes.get(0);
    }

    /* 01. Событие, возникающее в начале элемента */
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        super.startElement(uri, localName, name, attributes);
        if(localName.equalsIgnoreCase("a")) {
            String at = ValueParser.asString(attributes.getValue("v"), "");
            ConfirmationMethod cm = null;
            // Only the codes 1, 3, 10 and 11 are mapped, and any other code adds nothing. A
            // missing v falls back to the default and matches no case. For example, v="11" appends
            // PAY_CONTROL.
            switch (at) {
                case "1":
                    cm = ConfirmationMethod.SMS;
                    break;
                case "3":
                    cm = ConfirmationMethod.E_TOKEN;
                    break;
                case "10":
                    cm = ConfirmationMethod.CHOOSE_PROFILE;
                    break;
                case "11":
                    cm = ConfirmationMethod.PAY_CONTROL;
                    break;
            }
            if(cm != null) {
                authTypes.add(cm);
            }
        }
    }
}
