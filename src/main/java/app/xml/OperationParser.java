/*
 * Parses fast-payment operations grouped by M elements from a SAX response. A DS element can set
 * the signed flag. Each M starts an AmountGroup carrying income and outcome sums, and each D
 * inside it is turned into an SbpOperation by parseOperation. Closing a D adds the operation to
 * the open group, and closing an M appends the group to members. The callbacks share the open
 * group and operation through fields, so D elements are expected inside M elements.
 */
package app.xml;

import com.valritix.mbcphone.structures.SbpOperation;

import app.account.ValueParser;
import app.model.AmountGroup;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Разбор списка операций СБП, сгруппированных по элементам M.
 */
public class OperationParser extends BaseResponseHandler {

    /**
     * operation is the D currently open, and member is the M group currently open. Both are
     * cleared when their element closes.
     */
    private SbpOperation operation;
    private AmountGroup<SbpOperation> member;
    /**
     * Stays null until the first M closes.
     */
    private List<AmountGroup<SbpOperation>> members;
    /**
     * Defaults to true, and only a DS element with an l attribute changes it.
     */
    private boolean signed = true;

    public boolean isSigned() {
        return signed;
    }

    @Override
    public void endElement(String uri, String localName, String name) {
        super.endElement(uri, localName, name);

        // Closing a D moves the parsed operation into the open group.
        if (localName.equalsIgnoreCase("D")) {
            member.getItems().add(operation);
            operation = null;
        } else if (localName.equalsIgnoreCase("M")) {
            // Created lazily, so getMembers returns null when no M element was seen.
            if(members == null) {
                members = new ArrayList<>();
            }
            members.add(member);
            member = null;
        }
    }

    /** Возвращает набор сгруппированных операций */
    public List<AmountGroup<SbpOperation>> getMembers() {
        return members;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        super.startElement(uri, localName, name, attributes);
        if (localName.equalsIgnoreCase("DS")) {
            // When l is absent, the signed flag keeps its previous value. When l is present, the
            // flag becomes true only for "1", so l="0" gives false.
            int index = attributes.getIndex("l");
            if (index != -1) {
                signed = "1".equals(attributes.getValue(index));
            }
        } else if (localName.equalsIgnoreCase("D")) {
            operation = parseOperation(attributes);
        } else if (localName.equalsIgnoreCase("M")) {
            // null is passed as the fallback for each sum, and the sums fill the first and third
            // constructor slots. For example, c="100" d="40" gives income 100.0 and outcome 40.0.
            Double incomeSum = ValueParser.asDouble(attributes.getValue("c"), null);
            Double outcomeSum = ValueParser.asDouble(attributes.getValue("d"), null);
            member = new AmountGroup<>(incomeSum, null, outcomeSum, null, attributes.getValue("n"));
        }
    }

    /**
     * Builds one SbpOperation from a D element's attributes. Names are matched after lower-casing,
     * and unknown names are ignored. Most values are stored as raw strings. Only p and pbms are
     * converted to doubles with fallback 0.0, and t is converted to a long with fallback null.
     */
    private static SbpOperation parseOperation(Attributes src) {
        SbpOperation item = new SbpOperation();
        for (int i = 0; i < src.getLength(); i++) {
            final String name = src.getLocalName(i).toLowerCase(); // наименование атрибута
            String value = src.getValue(i); // значение атрибута
            switch (name) {
                case "surname":
                    item.setSurname(value);
                    break;
                case "operid":
                    item.setOperationId(value);
                    break;
                case "a":
                    item.setAccount(value);
                    break;
                case "c":
                    item.setCurrencyCode(value);
                    break;
                case "d":
                    item.setDate(value);
                    break;
                case "e":
                    item.setExtraInfo(value);
                    break;
                case "f":
                    item.setFlag(value);
                    break;
                case "i":
                    item.setInfo(value);
                    break;
                case "k":
                    item.setKind(value);
                    break;
                case "m":
                    item.setMessage(value);
                    break;
                case "n":
                    item.setNumber(value);
                    break;
                case "p":
                    // For example, p="250" sets the amount to 250.0.
                    item.setAmount(ValueParser.parseLocaleDouble(value, 0.0d));
                    break;
                case "s":
                    item.setState(value);
                    break;
                case "t":
                    // The timestamp is the only field whose fallback is null rather than a number.
                    item.setTimestamp(ValueParser.parseLocaleLong(value, null));
                    break;
                case "ab":
                    item.setBankAccount(value);
                    break;
                case "bp":
                    item.setPayerBic(value);
                    break;
                case "cs":
                    item.setCurrencySymbol(value);
                    break;
                case "id":
                    item.setId(value);
                    break;
                case "nb":
                    item.setBankName(value);
                    break;
                case "st":
                    item.setStatus(value);
                    break;
                case "tb":
                    item.setBankType(value);
                    break;
                case "aid":
                    item.setAccountId(value);
                    break;
                case "iso":
                    item.setIsoCode(value);
                    break;
                case "itc":
                    item.setTypeCode(value);
                    break;
                case "nam":
                    item.setMerchantName(value);
                    break;
                case "nbp":
                    item.setPayerBankName(value);
                    break;
                case "pam":
                    item.setPam(value);
                    break;
                case "idbr":
                    item.setBranchId(value);
                    break;
                case "idqr":
                    item.setQrId(value);
                    break;
                case "name":
                    item.setName(value);
                    break;
                case "pbms":
                    // The fee uses the same double conversion and 0.0 fallback as the amount.
                    item.setFee(ValueParser.parseLocaleDouble(value, 0.0d));
                    break;
                case "pinn":
                    item.setPayerInn(value);
                    break;
                case "regn":
                    item.setRegistrationNumber(value);
                    break;
                case "adtsp":
                    item.setTspAddress(value);
                    break;
                case "amtsp":
                    item.setTspName(value);
                    break;
                case "merid":
                    item.setMerchantId(value);
                    break;
                case "namqr":
                    item.setQrName(value);
                    break;
                case "voperid":
                    item.setVOperationId(value);
                    break;
                case "midname":
                    item.setMiddleName(value);
                    break;
            }
        }
        return item;
    }
}
