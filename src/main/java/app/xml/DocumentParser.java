/*
 * Turns a documents response into an ordered map from named groups to the objects parsed inside
 * them, driven by SAX start and end events. A "ds" root may set the active flag, an "m" element
 * opens a group, and each "d" element builds one object chosen by its "type" attribute; child "a"
 * elements add correspondents to a contractor group and child "f" elements fill template fields.
 * The end of "d" appends the finished object to the open group's list, and the end of "m" or, for
 * responses without groups, of "ds" stores that list. currentDocument, currentItems and
 * currentObject carry the open group and object between events.
 */
package app.xml;

import com.valritix.mbcphone.structures.ActOfAcceptance;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.BasePayDocument;
import com.valritix.mbcphone.structures.Bill;
import com.valritix.mbcphone.structures.CancellationRequest;
import com.valritix.mbcphone.structures.ContractorsGroup;
import com.valritix.mbcphone.structures.CurTransfer;
import com.valritix.mbcphone.structures.FreeDocumentFromBank;
import com.valritix.mbcphone.structures.FreeDocumentToBank;
import com.valritix.mbcphone.structures.Goods;
import com.valritix.mbcphone.structures.Invoice;
import com.valritix.mbcphone.structures.PaymentOrder;
import com.valritix.mbcphone.structures.RemoteCorresp;
import com.valritix.mbcphone.structures.Template;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

import app.account.ValueParser;
import app.model.SelectableItem;

public class DocumentParser extends BaseResponseHandler {

    /**
     * Defaults to true and changes only when "ds" carries an "l" attribute.
     */
    private boolean active = true;
    /**
     * Position of the current "a" element within the open contractor group: reset to -1 when a
     * group object is created, so the first "a" raises it to 0.
     */
    private int groupIndex = -1;

    /**
     * Key of the open group; without "m" elements it is created from the first "d" element's type.
     */
    private SelectableItem currentDocument;

    /**
     * Object built from the open "d" element, or null between documents and for types parseObject
     * does not know.
     */
    private Object currentObject;

    private List<Object> currentItems;

    /**
     * LinkedHashMap keeps groups in the order their lists are stored.
     */
    private Map<SelectableItem, List<Object>> documentItems =
            new LinkedHashMap<>();

    public DocumentParser() {
    }

    /**
     * Shared fallback for attributes common to several document kinds; callers pass names already
     * lower-cased, and names other than "id", "d" and "dn" are ignored.
     */
    private void setCommonField(BaseDocument doc, String attrName, String value) {

        switch (attrName) {
            case "id":
                doc.setBankRecordId(value);
                break;
            case "d":
                // The date is read with a null default rather than 0.
                doc.setDocumentDate(ValueParser.parseLocaleLong(value, null));
                break;
            case "dn":
                doc.setDocumentNumber(value);
                break;
        }
    }

    private CancellationRequest parseCancellation(Attributes attrs) {

        CancellationRequest result = new CancellationRequest();

        String attrName, attrValue;
        for (int i = 0; i < attrs.getLength(); ++i) {
            // Lower-casing makes attribute names match in any case, e.g. "DT" and "dt" both set
            // the cancelled document type.
            attrName = attrs.getLocalName(i).toLowerCase();
            attrValue = attrs.getValue(i);

            switch (attrName) {
                case "dt":
                    result.setCancelDocType(attrValue);
                    break;
                case "r":
                    result.setCancelDocNotification(attrValue);
                    break;
                 case "di":
                    result.setCancelDocMandatoryFields(attrValue);
                    break;
                case "dtn":
                    result.setCancelDocNumber(attrValue);
                    break;
                default:
                    setCommonField(result, attrName, attrValue);
                    break;
            }
        }
        return result;
    }

    private ContractorsGroup parseContractorsGroup(Attributes attrs) {

        // Reset so the first "a" child increments it to 0 and refines the correspondent created
        // below instead of adding another.
        groupIndex = -1;

        String attrName, attrValue;
        RemoteCorresp corresp = new RemoteCorresp();

        // The group is seeded with this correspondent; parseCorrespondent later reads it back as
        // getCorresps().get(0).
        ContractorsGroup group = new ContractorsGroup(corresp);

        for (int i = 0; i < attrs.getLength(); ++i) {
            attrName = attrs.getLocalName(i).toLowerCase();
            attrValue = attrs.getValue(i);

            switch (attrName) {
                case "n":
                    corresp.setNameShort(attrValue);
                    break;
                case "i":
                    corresp.setInn(attrValue);
                    break;
                case "j":
                    corresp.setLegalAddress(attrValue);
                    break;
                case "k":
                    corresp.setFiscalReasonCode(attrValue);
                    break;
            }
        }
        return group;
    }

    /**
     * Fills one correspondent from an "a" element inside the current group; currentObject must be
     * a ContractorsGroup, which startElement checks before calling.
     */
    private void parseCorrespondent(Attributes attrs) {

        String attrName, attrValue;
        ContractorsGroup group = (ContractorsGroup) currentObject;
        RemoteCorresp corresp;

        // For a group with three "a" children groupIndex runs 0, 1, 2: the first fills the
        // correspondent seeded in parseContractorsGroup, and the second and third are new objects
        // appended below.
        if (groupIndex == 0) { // исправляем вновь созданного корреспондента
            corresp = group.getCorresps().get(0);
        } else {
            corresp = new RemoteCorresp();
        }

        for (int i = 0; i < attrs.getLength(); ++i) {
            attrName = attrs.getLocalName(i).toLowerCase();
            attrValue = attrs.getValue(i);

            switch (attrName) {
                case "id":
                    corresp.setBankRecordId(attrValue);
                    break;
                case "b":
                    corresp.setBic(attrValue);
                    break;
                case "svc":
                    corresp.setTrafficLightColorCode(attrValue);
                    break;
                case "svm":
                    corresp.setTrafficLightShortReportText(attrValue);
                    break;
                case "a":
                    corresp.setAccountNumber(attrValue);
                    break;
                case "bn":
                    corresp.setBankName(attrValue);
                    break;
                case "bu":
                    // Only "1" marks the account as budgetary.
                    corresp.setBudget("1".equals(attrValue));
                    break;
                case "e":
                    corresp.setEmail(attrValue);
                    break;
                case "p":
                    corresp.setPhone(attrValue);
                    break;
            }
        }

        // реквизиты берутся из группы

        corresp.setNameShort(group.getNameShort());
        corresp.setInn(group.getInn());
        corresp.setFiscalReasonCode(group.getFiscalReasonCode());
        corresp.setLegalAddress(group.getLegalAddress());

        if (groupIndex > 0) { // не первый — добавляем в группу
            group.addCorresp(corresp);
        }
    }

    /**
     * Stores values through setFieldValue by field name rather than typed setters, and handles
     * "id", "dn" and "d" itself instead of through setCommonField.
     */
    private Object parseCurTransfer(Attributes attrs) {

        String attrName, attrValue;
        BasePayDocument payDocument = new CurTransfer();

        for (int i = 0; i < attrs.getLength(); ++i) {
            attrName = attrs.getLocalName(i).toLowerCase();
            attrValue = attrs.getValue(i);

            switch (attrName) {
                case "id":
                    payDocument.setFieldValue("BankRecordID", attrValue);
                    break;
                case "dn":
                    payDocument.setFieldValue("DocumentNumber", attrValue);
                    break;
                case "d":
                    // The date uses asLong here, while setCommonField uses parseLocaleLong.
                    payDocument.setFieldValue("DocumentDate", ValueParser.asLong(attrValue, null));
                    break;
                case "s":
                    // The amount defaults to 0 and is stored as a primitive double.
                    payDocument.setFieldValue("AmountTrans", ValueParser.asDouble(attrValue, 0d).doubleValue());
                    break;
                case "cc":
                    payDocument.setFieldValue("CurrCode", attrValue);
                    break;
                case "ba":
                    payDocument.setFieldValue("BenefAccount", attrValue);
                    break;
                case "bn":
                    payDocument.setFieldValue("BenefName", attrValue);
                    break;
                case "bbn":
                    payDocument.setFieldValue("BenefBankName", attrValue);
                    break;
                case "bbs":
                    payDocument.setFieldValue("BenefBankSWIFT", attrValue);
                    break;
                case "pa":
                    payDocument.setFieldValue("PayerAccount", attrValue);
                    break;
                case "pd":
                    payDocument.setFieldValue("PaymentDetails", attrValue);
                    break;
            }
        }
        return payDocument;
    }

    private BaseDocument parseFreeDocument(Attributes attrs, String type) {

        BaseDocument document;

        // Any type other than "FreeDocFromBank" yields a FreeDocumentToBank.
        if ("FreeDocFromBank".equals(type)) {
            document = new FreeDocumentFromBank();
        } else {
            document = new FreeDocumentToBank();
        }

        String attrName, attrValue;

        for (int i = 0; i < attrs.getLength(); ++i) {
            attrName = attrs.getLocalName(i).toLowerCase();
            attrValue = attrs.getValue(i);

            switch (attrName) {
                case "mty": // тип сообщения
                    document.setFieldValue("MessageType", attrValue);
                    break;
                case "mti": // заголовок
                    document.setFieldValue("Title", attrValue);
                    break;
                case "mte":
                    document.setFieldValue("Message", attrValue);
                    break;
                case "bn": // филиал
                    document.setFieldValue("BranchName", attrValue);
                    break;
                default:
                    setCommonField(document, attrName, attrValue);
                    break;
            }
        }
        return document;
    }

    /**
     * Goods come from "d" elements of type "Goods"; they use no common fields, and only "id" is
     * set directly.
     */
    private Goods parseGoods(Attributes attrs) {

        String attrName, attrValue;

        Goods goods = new Goods();
        for (int i = 0; i < attrs.getLength(); ++i) {
            attrName = attrs.getLocalName(i).toLowerCase();
            attrValue = attrs.getValue(i);

            switch (attrName) {
                case "n":
                    goods.setFieldValue("Name", attrValue);
                    break;
                case "nds":
                    goods.setFieldValue("NdsType", attrValue);
                    // The "nds" code is stored as is and also converted to a percentage by
                    // Goods.ndsPercentOf, so both fields come from the same value.
                    goods.setFieldValue("NdsPercent", Goods.ndsPercentOf(attrValue));
                    break;
                case "s":
                    goods.setFieldValue("Price", ValueParser.asDouble(attrValue, 0.0));
                    break;
                case "u":
                    goods.setFieldValue("Units", attrValue);
                    break;
                case "id":
                    goods.setBankRecordId(attrValue);
                    break;
            }
        }
        return goods;
    }

    private Invoice parseInvoice(Attributes attrs, String type) {

        String attrName, attrValue;

        Invoice invoice;
        // "OutgoingInvoice" and any other type produce a Bill; only "ActWorkComplete" produces an
        // ActOfAcceptance.
        if ("ActWorkComplete".equals(type)) {
            invoice = new ActOfAcceptance();
        } else {
            invoice = new Bill();
        }

        for (int i = 0; i < attrs.getLength(); ++i) {
            attrName = attrs.getLocalName(i).toLowerCase();
            attrValue = attrs.getValue(i);

            switch (attrName) {
                case "s":
                    invoice.setFieldValue("DocSum", ValueParser.asDouble(attrValue, 0.0));
                    break;
                case "pn":
                    invoice.setFieldValue("PayerName", attrValue);
                    break;
                case "pk":
                    invoice.setFieldValue("PayerKPP", attrValue);
                    break;
                case "pi":
                    invoice.setFieldValue("PayerINN", attrValue);
                    break;
                 case "ra":
                     // For an act the receiver account is dropped, and the break keeps it from
                     // reaching setCommonField.
                     if ("OutgoingInvoice".equals(type)) {
                         invoice.setFieldValue("ReceiverAccount", attrValue);
                     }
                     break;
                default:
                    setCommonField(invoice, attrName, attrValue);
                    break;
            }
        }

        return invoice;
    }

    /**
     * Dispatches on the exact, case-sensitive "type" value; an unknown type returns null, which
     * endElement then skips. "Template" never reaches here because startElement handles it.
     */
    private Object parseObject(String objectName, Attributes attrs) {

        switch(objectName) {
            case "PaymentOrder":
                return parsePaymentOrder(attrs);
            case "Correspondent":
                return parseContractorsGroup(attrs);
            case "CancellationRequest":
                return parseCancellation(attrs);
            case "OutgoingInvoice":
            case "ActWorkComplete":
                return parseInvoice(attrs, objectName);
            case "FreeDocFromBank":
            case "FreeDocToBank":
                return parseFreeDocument(attrs, objectName);
            case "StatementOper":
                return StatementParser.parseStatementDoc(attrs);
            case "Goods":
               return parseGoods(attrs);
            case "CurTransfer":
                return parseCurTransfer(attrs);
        }
        return null;
    }

    private PaymentOrder parsePaymentOrder(Attributes attrs) {

        PaymentOrder structure = new PaymentOrder();

        String attrName, attrValue;

        for (int i = 0; i < attrs.getLength(); ++i) {
            attrName = attrs.getLocalName(i).toLowerCase();
            attrValue = attrs.getValue(i);

            switch (attrName) {
                case "ra":
                    structure.setReceiverAccount(attrValue);
                    break;
                case "pa":
                    structure.setPayerAccount(attrValue);
                    break;
                case "rn":
                    structure.setReceiver(attrValue);
                    break;
                case "rb":
                    structure.setReceiverBic(attrValue);
                    break;
                case "s":
                    // The amount is read with parseServerDouble, unlike the asDouble used for
                    // invoices and currency transfers.
                    structure.setAmount(ValueParser.parseServerDouble(attrValue, 0.0));
                    break;
                case "ri":
                    structure.setReceiverInn(attrValue);
                    break;
                case "pp":
                    structure.setGround(attrValue);
                    break;
                default:
                    setCommonField(structure, attrName, attrValue);
                    break;
            }
        }
        return structure;
    }

    /**
     * Reflects the last "l" attribute seen on a "ds" element; true when none was present.
     */
    public boolean isActive() {
        return active;
    }

    @Override
    public void endElement(String urn, String name, String tag) {

        super.endElement(urn, name, tag);

        // Element names are lower-cased, so "M", "D" and "DS" close the same cases.
        switch (name.toLowerCase()) {
            case "m":
                // An empty group is not stored, and its currentDocument and currentItems stay in
                // place until the next "m" or "d" replaces or reuses them.
                if (currentItems == null || currentItems.size() == 0) {
                    return;
                }
                documentItems.put(currentDocument, currentItems);
                currentDocument = null;
                currentItems = null;
                break;
            case "d":
                // A null object, from an unknown type or a "d" without "type", is left out of the
                // list.
                if (currentObject != null) {
                    currentItems.add(currentObject);
                }
                currentObject = null;
                break;
            case "ds":
                // Stores a group only when no "m" group was stored; e.g. a "ds" with two "d"
                // elements of type "PaymentOrder" and no "m" yields one group named "PaymentOrder"
                // holding both orders.
                if (!documentItems.isEmpty() || currentItems == null ||
                        currentItems.size() == 0) {
                    return;
                }
                documentItems.put(currentDocument, currentItems);
                currentDocument = null;
                currentItems = null;
                break;
        }
     }
     public Map<SelectableItem, List<Object>> getDocumentItems() {
        return documentItems;
    }

    @Override
    public void startElement(String urn, String name, String tag, Attributes attrs) {

        super.startElement(urn, name, tag, attrs);

        String attrName;
        String attrValue;

        switch (name.toLowerCase()) {
            case "ds":
                // The lookup tries a lowercase "l" first and falls back to uppercase "L"; a
                // missing attribute leaves active unchanged.
                attrValue = (attrs.getIndex("l") != -1 ?
                        attrs.getValue("l") : attrs.getValue("L"));
                if (attrValue != null) {
                    active = "1".equals(attrValue);
                }
                break;
            case "m":
                attrValue = (attrs.getIndex("n") != -1 ?
                        attrs.getValue("n") : attrs.getValue("N"));

                boolean selected = false;
                // A group counts as selected only when its lowercase "l" attribute is exactly "0".
                if (attrs.getIndex("l") != -1 &&
                        "0".equals(attrs.getValue("l"))) {
                    selected = true;
                }

                // Without a name no group is opened, so the previous currentDocument and
                // currentItems remain in use.
                if (attrValue != null) {
                    currentDocument = new SelectableItem(attrValue);
                    currentDocument.setSelected(selected);
                    currentItems = new ArrayList<>();
                }
                break;
            case "d":
                attrValue = attrs.getValue("type");

                if (attrValue != null) {
                    // Reusing the open group means every "d" outside an "m" joins the group named
                    // after the first such "d" type, even if later types differ.
                    currentDocument = (currentDocument != null ? currentDocument :
                            new SelectableItem(attrValue));
                    currentItems = (currentItems != null ? currentItems :
                            new ArrayList<>());

                    // A template starts empty and is filled by its "f" children, each giving a
                    // field name "n" and a value "v".
                    if ("Template".equals(attrValue)) {
                        currentObject = new Template();
                    } else {
                        currentObject = parseObject(attrValue, attrs);
                    }
                }
                break;
            case "a":
                // "a" elements outside a contractor group are ignored.
                if (currentObject instanceof ContractorsGroup) {
                    groupIndex += 1;
                    parseCorrespondent(attrs);
                }
                break;
            case "f":
                // "f" elements are applied only while a Template is open.
                if (currentObject instanceof Template) {
                    attrName = attrs.getValue("n");
                    attrValue = attrs.getValue("v");
                    ((Template) currentObject).setFieldValue(attrName, attrValue);
                }
                break;
        }
    }
}
