/*
 * Reads a conversation list from a server response as tags arrive. A <p> tag sets the completeness
 * flag that isComplete returns, and each <r> tag becomes one Conversation that is passed to
 * addItem. Attribute names are lowercased before the switch, so "TI" and "ti" both match. The
 * inherited startElement runs first for every tag.
 */
package app.xml;

import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Conversation;

import org.xml.sax.Attributes;

/**
 * Обработчик списка переписок
 */
public class ConversationHandler extends BaseParser implements DictionaryResult {

    /**
     * Starts false and changes only on a <p> tag that carries an l attribute, so a response with
     * no <p> reports incomplete.
     */
    private boolean enabled;
    public ConversationHandler(ClientProfile lookup) {
        super(lookup);
    }

    @Override
    public boolean isComplete() {
        // Holds the value from the last <p> tag seen. A later <p> with l="0" resets it to false.
        return enabled;
    }

    /**
     * Обработка нового тега.
     *
     * @param namespaceURI namespace
     * @param localName    локальное имя тега
     * @param qName        qualified тэг
     * @param atts         список атрибутов
     */
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
        super.startElement(namespaceURI, localName, qName, atts);
        // If reading a tag's attributes throws, the catch below ends handling of that tag. The row
        // is then not passed to addItem, and parsing goes on with the next tag.
        try {
            if (localName.equalsIgnoreCase("p")) {
                for (int i = 0; i < atts.getLength(); i++) {
                    switch (atts.getLocalName(i).toLowerCase()) {
                        case "l":
                            // Only the exact text "1" gives true. Values such as "true" or " 1"
                            // give false.
                            enabled = "1".equals(atts.getValue(i));
                            break;
                    }
                }
            } else  if (localName.equalsIgnoreCase("r")) {
                // A new Conversation for each <r>, so values from one row never carry into the
                // next. Attribute names outside the switch are skipped.
                Conversation conv = new Conversation();
                for (int i = 0; i < atts.getLength(); i++) {
                    switch (atts.getLocalName(i).toLowerCase()) {
                        case "o":
                            conv.setCustomerId(String.valueOf(atts.getValue(i)));
                            break;
                        case "i":
                            conv.setBankRecordId(atts.getValue(i));
                            break;
                        case "ti":
                            conv.setTitle(atts.getValue(i));
                            break;
                        case "a":
                            conv.setAttachments(atts.getValue(i));
                            break;
                        case "ty":
                            conv.setConversationType(atts.getValue(i));
                            break;
                        case "t":
                            conv.setText(atts.getValue(i));
                            break;
                        case "d":
                            conv.setDate(atts.getValue(i));
                            break;
                        case "s":
                            conv.setStatus(atts.getValue(i));
                            break;
                        // This is the attribute named r inside an <r> tag, not the tag itself. It
                        // sets the reply flag.
                        case "r":
                            conv.setCanReply(atts.getValue(i));
                            break;
                        case "ci":
                            conv.setConversationId(atts.getValue(i));
                            break;
                        case "tm":
                            conv.setMessageType(atts.getValue(i));
                            break;
                        case "f":
                            conv.setBranchBankRecordId(atts.getValue(i));
                            break;
                    }
                }
                // Called only after every attribute has been copied, so the item is already
                // complete when it is handed on.
                addItem(conv);
            }
        } catch (Exception e) {
        }
    }
}
