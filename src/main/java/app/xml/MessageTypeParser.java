/*
 * Builds the message-type dictionary from a SAX response. Each r element becomes a MessageType
 * filled from attributes a, t, d and s and is passed to addItem. Exceptions are caught and
 * discarded.
 */
package app.xml;

import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.MessageType;

import org.xml.sax.Attributes;

/**
 * Наименование XML документа: Свойства типов сообщений.
 */
public class MessageTypeParser extends BaseParser {

    public MessageTypeParser(ClientProfile clientProfile) {
        super(clientProfile);
    }

    /* 01. Событие, возникающее в начале элемента */
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        // No super.startElement call is made here, so BaseParser's own start-element handling is
        // not run for this parser.
        try {
            if(localName.equalsIgnoreCase("r")) {
                MessageType item = new MessageType();
                for(int i = 0; i < attributes.getLength(); i++) {
                    // Names are lower-cased, so A and a both set the record id, and unknown
                    // attributes are skipped.
                    switch (attributes.getLocalName(i).toLowerCase()) {
                        case "a":
                            item.setBankRecordId(attributes.getValue(i));
                            break;
                        case "t":
                            item.setType(attributes.getValue(i));
                            break;
                        case "d":
                            item.setMessage(attributes.getValue(i));
                            break;
                        case "s":
                            item.setSign(attributes.getValue(i));
                            break;
                    }
                }
                // The item is added even when no attribute matched.
                addItem(item);
            }
        } catch (Exception e) {
        }
    }
}
