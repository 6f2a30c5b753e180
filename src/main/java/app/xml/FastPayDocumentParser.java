/*
 * Parses groups of fast-payment documents from a SAX response. An M element opens an AmountGroup,
 * and each D element inside it creates a document whose class depends on its type. The f elements
 * fill that document's fields. Closing a D adds the document to the open group, and closing an M
 * adds the group to members. The parser relies on this nesting order and keeps the open group and
 * document in fields between callbacks.
 */
package app.xml;

import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.BaseStructure;
import com.valritix.mbcphone.structures.CreateQRCodePetition;
import com.valritix.mbcphone.structures.SbpBackPayment;
import com.valritix.mbcphone.structures.SbpPayment;

import app.account.ValueParser;
import app.model.AmountGroup;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class FastPayDocumentParser extends FieldParser {

    /**
     * The D element currently open. It is null between documents and when a D's type is
     * unrecognised.
     */
    private BaseStructure document;

    /**
     * member is the M group currently open. members stays null until the first M closes.
     */
    private AmountGroup<BaseStructure> member;
    private List<AmountGroup<BaseStructure>> members;

    public FastPayDocumentParser() {
    }

    /** Парсим поле документа СБП  */
    private void parseDocumentFields(Attributes attributes) {
        // f elements outside a recognised D are ignored.
        if (document == null || document.getTypeName() == null) {
            return;
        }

        // SystemFastPay and SystemFastPayBack share one field routine, and SystemFastPayQR has its
        // own.
        switch (document.getTypeName()) {
            case "SystemFastPayBack":
            case "SystemFastPay":
                parseFastPayFields(attributes);
                break;
            case "SystemFastPayQR":
                parseFastPayQRFields(attributes);
                break;
        }
    }

    /** Парсим поле документа СБП  */
    private void parseFastPayFields(Attributes attributes) {
        String key = attributes.getValue("n"); // наименование атрибута
        String stringValue = attributes.getValue("v"); // значение атрибута
        Object value = stringValue;
        // Amount is converted to a double with fallback 0.0, while DocumentDate and Status are not
        // stored. Any other field is stored as its raw string, so n="Purpose" v="x" sets Purpose
        // to "x".
        switch (key) {
            case "Amount":
                value = ValueParser.parseLocaleDouble(stringValue, 0.0d);
                break;
            case "DocumentDate":
            case "Status":
                return;
        }
        document.setFieldValue(key, value);
    }

    /** Парсим поле документа СБП QR */
    private void parseFastPayQRFields(Attributes attributes) {
        String key = attributes.getValue("n"); // наименование атрибута
        String stringValue = attributes.getValue("v"); // значение атрибута
        Object value = stringValue;
        // The QR document follows the same rules: Amount becomes a double, DocumentDate and Status
        // are skipped, and anything else stays a string.
        switch (key) {
            case "Amount":
                value = ValueParser.parseLocaleDouble(stringValue, 0.0d);
                break;
            case "DocumentDate":
            case "Status":
                return;
        }
        document.setFieldValue(key, value);
    }

    @Override
    public void endElement(String uri, String localName, String name) {
        super.endElement(uri, localName, name);

        // A D with an unrecognised type contributes nothing to the group. The document is cleared
        // either way so that the next D starts fresh.
        if (localName.equalsIgnoreCase("D")) {
            if(document != null) {
                member.getItems().add(document);
            }
            document = null;
        } else if (localName.equalsIgnoreCase("M")) {
            // The list is created lazily, so getMembers returns null when no M element was seen.
            if(members == null) {
                members = new ArrayList<>();
            }
            members.add(member);
            member = null;
        }
    }

    /** Возвращает набор сгруппированных документов */
    public List<AmountGroup<BaseStructure>> getMembers() {
        return members;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        // FieldParser sees the open document before this element is handled. At a D start it
        // therefore still gets the null left by the previous D's end.
        super.parseField((BaseDocument) document, uri, localName, name, attributes);
        if (localName.equalsIgnoreCase("M")) {
            // Only the group name from n is set, and the other four constructor arguments are
            // null.
            member = new AmountGroup<>(null, null, null, null, attributes.getValue("n"));
        } else if (localName.equalsIgnoreCase("D")) {
            // The type is compared case-insensitively.
            String type = attributes.getValue("type");
            if ("SystemFastPayQR".equalsIgnoreCase(type)) {
                document = new CreateQRCodePetition();
            } else if ("SystemFastPay".equalsIgnoreCase(type)) {
                document = new SbpPayment();
            } else if ("SystemFastPayBack".equalsIgnoreCase(type)){
                document = new SbpBackPayment();
            }
        } else if (localName.equalsIgnoreCase("f")) {
            parseDocumentFields(attributes);
        }
    }
}
