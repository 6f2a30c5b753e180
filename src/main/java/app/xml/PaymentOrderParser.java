/*
 * Reads a response of payment orders into groups. An M start opens an AmountGroup from its c, cNC,
 * d, dNC and n attributes, and f elements fill the current PaymentOrder field by field. An M end
 * attaches to that group the orders finished since the previous M end. An order is finished at a D
 * end, where it is marked full and replaced by a fresh order. It is also finished at an A end when
 * no D has started yet but some D or f has, and then it is marked not full and kept as the current
 * order.
 */
package app.xml;

import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.PaymentOrder;

import app.account.ValueParser;
import app.model.AmountGroup;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class PaymentOrderParser extends FieldParser {

    /**
     * Set at each M start and read at each M end, so every M end relies on an M start before it.
     */
    private AmountGroup<BaseDocument> currentGroup;
    /**
     * Created at the first M end; getGroups returns null until then.
     */
    private List<AmountGroup<BaseDocument>> groups;

    /**
     * Stays true until the first D element starts and is never set back, so once any D has
     * started, A ends no longer finish orders.
     */
    private boolean topLevel = true;
    /**
     * Set by a D or f start and never cleared, so an A end only counts after some order content
     * has begun.
     */
    private boolean inDocument = false;

    /**
     * Holds the orders finished since the last M end; the M end hands this list to the group and
     * starts a new one.
     */
    private ArrayList<BaseDocument> documents = new ArrayList<>();
    /**
     * Written into each finished order as its branch id, alongside batchNumber as its customer id.
     */
    private int sequence = 0;
    private int batchNumber = 0;

    public PaymentOrderParser() {
        // The order passed here is the first one the f fields fill.
        super(new PaymentOrder());
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        super.endElement(uri, localName, qName);
        if (localName.equalsIgnoreCase("D")) {
            ((PaymentOrder) structure).setFull(true);
            ((PaymentOrder) structure).setBranchId(sequence);
            ((PaymentOrder) structure).setCustomerId(batchNumber);
            // The finished order goes into the list, and structure then gets a new PaymentOrder so
            // the next D starts empty.
            documents.add((PaymentOrder) structure);
            structure = new PaymentOrder();
        } else if (localName.equalsIgnoreCase("A") && topLevel && inDocument) {
            ((PaymentOrder) structure).setFull(false);
            ((PaymentOrder) structure).setBranchId(sequence);
            ((PaymentOrder) structure).setCustomerId(batchNumber);
            // Unlike the D case, structure is not replaced, so getCurrentOrder still returns this
            // order, and any later f fields write into the same object that is already in the
            // list.
            documents.add((PaymentOrder) structure);
        } else if (localName.equalsIgnoreCase("M")) {
            // For example, two D elements followed by an M end give this group two full orders,
            // and the next group starts from an empty list.
            currentGroup.setItems(documents);
            if (groups == null) {
                groups = new ArrayList<>();
            }
            // Groups are kept in the order their M elements end.
            groups.add(currentGroup);
            documents = new ArrayList<>();
        }
    }

    /**
     * Null when no M element has ended; otherwise there is one entry per M end.
     */
    public List<AmountGroup<BaseDocument>> getGroups() {
        return groups;
    }

    /**
     * After a D end this is the fresh order, not the finished one, which can only be reached
     * through getGroups once its M ends.
     */
    public PaymentOrder getCurrentOrder() {
        return (PaymentOrder) structure;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) {
        // parseField sees every element before the handling below.
        super.parseField((PaymentOrder) structure, uri, localName, qName, atts);
        // An M start replaces currentGroup even if the previous group never ended; orders already
        // collected stay in documents and go to whichever group ends next.
        if (localName.equalsIgnoreCase("M")) {
            // Each of the four amounts is parsed with null, not 0.0, as the second argument, and
            // all four go to the AmountGroup constructor together with the n label.
            Double c = ValueParser.asDouble(atts.getValue("c"), null);
            Double cNC = ValueParser.asDouble(atts.getValue("cNC"), null);
            Double d = ValueParser.asDouble(atts.getValue("d"), null);
            Double dNC = ValueParser.asDouble(atts.getValue("dNC"), null);
            String label = atts.getValue("n");
            currentGroup = new AmountGroup<>(c, cNC, d, dNC, label);
        } else if (localName.equalsIgnoreCase("D")) {
            topLevel = false;
            inDocument = true;
        } else if (localName.equalsIgnoreCase("f")) {
            // An f start also sets inDocument, so an A end after plain f fields with no D around
            // them still finishes an order.
            inDocument = true;
            String name = atts.getValue("n");
            String value = atts.getValue("v");
            // A missing v becomes an empty string, so the string setters never receive null and
            // the numeric parsers always get a string.
            if (value == null) {
                value = "";
            }
            // Names match case-insensitively, each going to one typed setter, and names not listed
            // are ignored here. Amount, NDS and NDSPercent go through parseServerDouble with 0.0,
            // PayUntil through parseLocaleLong with null, and NDSCalculationType and PaymentType
            // through parseLocaleInt with 4 and 2. All other names are stored as strings.
            if (name.equalsIgnoreCase("Amount")) {
                ((PaymentOrder) structure).setAmount(ValueParser.parseServerDouble(value, 0.0));
            } else if (name.equalsIgnoreCase("CBCcode")) {
                ((PaymentOrder) structure).setCbcCode(value);
            } else if (name.equalsIgnoreCase("NDS")) {
                ((PaymentOrder) structure).setNds(ValueParser.parseServerDouble(value, 0.0));
            } else if (name.equalsIgnoreCase("Payer")) {
                ((PaymentOrder) structure).setPayer(value);
            } else if (name.equalsIgnoreCase("PayerAccount")) {
                ((PaymentOrder) structure).setPayerAccount(value);
            } else if (name.equalsIgnoreCase("PayerBIC")) {
                ((PaymentOrder) structure).setPayerBic(value);
            } else if (name.equalsIgnoreCase("PayerINN")) {
                ((PaymentOrder) structure).setPayerInn(value);
            } else if (name.equalsIgnoreCase("Receiver")) {
                ((PaymentOrder) structure).setReceiver(value);
            } else if (name.equalsIgnoreCase("ReceiverAccount")) {
                ((PaymentOrder) structure).setReceiverAccount(value);
            } else if (name.equalsIgnoreCase("ReceiverBIC")) {
                ((PaymentOrder) structure).setReceiverBic(value);
            } else if (name.equalsIgnoreCase("ReceiverBankName")) {
                ((PaymentOrder) structure).setReceiverBankName(value);
            } else if (name.equalsIgnoreCase("ReceiverINN")) {
                ((PaymentOrder) structure).setReceiverInn(value);
            } else if (name.equalsIgnoreCase("DocDateParam1")) {
                ((PaymentOrder) structure).setDocDateParam1(value);
            } else if (name.equalsIgnoreCase("DocDateParam2")) {
                ((PaymentOrder) structure).setDocDateParam2(value);
            } else if (name.equalsIgnoreCase("DocDateParam3")) {
                ((PaymentOrder) structure).setDocDateParam3(value);
            } else if (name.equalsIgnoreCase("DocNumParam1")) {
                ((PaymentOrder) structure).setDocNumParam1(value);
            } else if (name.equalsIgnoreCase("DocNumParam2")) {
                ((PaymentOrder) structure).setDocNumParam2(value);
            } else if (name.equalsIgnoreCase("Ground")) {
                ((PaymentOrder) structure).setGround(value);
            } else if (name.equalsIgnoreCase("KNFCode")) {
                ((PaymentOrder) structure).setKnfCode(value);
            } else if (name.equalsIgnoreCase("OKATOcode")) {
                ((PaymentOrder) structure).setOkatoCode(value);
            } else if (name.equalsIgnoreCase("OperType")) {
                ((PaymentOrder) structure).setOperType(value);
            } else if (name.equalsIgnoreCase("OrderPayer")) {
                ((PaymentOrder) structure).setOrderPayer(value);
            } else if (name.equalsIgnoreCase("OrderPayerAccount")) {
                ((PaymentOrder) structure).setOrderPayerAccount(value);
            } else if (name.equalsIgnoreCase("OrderReceiver")) {
                ((PaymentOrder) structure).setOrderReceiver(value);
            } else if (name.equalsIgnoreCase("OrderReceiverAccount")) {
                ((PaymentOrder) structure).setOrderReceiverAccount(value);
            } else if (name.equalsIgnoreCase("PayGrndParam")) {
                ((PaymentOrder) structure).setPayGrndParam(value);
            } else if (name.equalsIgnoreCase("PayTypeParam")) {
                ((PaymentOrder) structure).setPayTypeParam(value);
            } else if (name.equalsIgnoreCase("PayUntil")) {
                ((PaymentOrder) structure).setPayUntil(ValueParser.parseLocaleLong(value, null));
            } else if (name.equalsIgnoreCase("PayerBankName")) {
                ((PaymentOrder) structure).setPayerBankName(value);
            } else if (name.equalsIgnoreCase("PayerBankType")) {
                ((PaymentOrder) structure).setPayerBankType(value);
            } else if (name.equalsIgnoreCase("PayerCorrAccount")) {
                ((PaymentOrder) structure).setPayerCorrAccount(value);
            } else if (name.equalsIgnoreCase("PayerKPP")) {
                ((PaymentOrder) structure).setPayerKpp(value);
            } else if (name.equalsIgnoreCase("PayerPlace")) {
                ((PaymentOrder) structure).setPayerPlace(value);
            } else if (name.equalsIgnoreCase("PayerPlaceType")) {
                ((PaymentOrder) structure).setPayerPlaceType(value);
            } else if (name.equalsIgnoreCase("PayerPropertyType")) {
                ((PaymentOrder) structure).setPayerPropertyType(value);
            } else if (name.equalsIgnoreCase("PaymentUrgent")) {
                ((PaymentOrder) structure).setPaymentUrgent(value);
            } else if (name.equalsIgnoreCase("ReceiverBankType")) {
                ((PaymentOrder) structure).setReceiverBankType(value);
            } else if (name.equalsIgnoreCase("ReceiverCorrAccount")) {
                ((PaymentOrder) structure).setReceiverCorrAccount(value);
            } else if (name.equalsIgnoreCase("ReceiverKPP")) {
                ((PaymentOrder) structure).setReceiverKpp(value);
            } else if (name.equalsIgnoreCase("ReceiverPlace")) {
                ((PaymentOrder) structure).setReceiverPlace(value);
            } else if (name.equalsIgnoreCase("ReceiverPlaceType")) {
                ((PaymentOrder) structure).setReceiverPlaceType(value);
            } else if (name.equalsIgnoreCase("ReceiverPropertyType")) {
                ((PaymentOrder) structure).setReceiverPropertyType(value);
            } else if (name.equalsIgnoreCase("SendType")) {
                ((PaymentOrder) structure).setSendType(value);
            } else if (name.equalsIgnoreCase("SendTypeCode")) {
                ((PaymentOrder) structure).setSendTypeCode(value);
            } else if (name.equalsIgnoreCase("Stat1256")) {
                ((PaymentOrder) structure).setStat1256(value);
            } else if (name.equalsIgnoreCase("TaxPeriodParam1")) {
                ((PaymentOrder) structure).setTaxPeriodParam1(value);
            } else if (name.equalsIgnoreCase("TaxPeriodParam2")) {
                ((PaymentOrder) structure).setTaxPeriodParam2(value);
            } else if (name.equalsIgnoreCase("TaxPeriodParam3")) {
                ((PaymentOrder) structure).setTaxPeriodParam3(value);
            } else if (name.equalsIgnoreCase("NDSSystemName")) {
                ((PaymentOrder) structure).setNdsSystemName(value);
            } else if (name.equalsIgnoreCase("NDSCalculationType")) {
                ((PaymentOrder) structure).setNdsCalculationType(ValueParser.parseLocaleInt(value, 4));
            } else if (name.equalsIgnoreCase("NDSPercent")) {
                ((PaymentOrder) structure).setNdsPercent(ValueParser.parseServerDouble(value, 0.0));
            } else if (name.equalsIgnoreCase("TemplateName")) {
                ((PaymentOrder) structure).setTemplateName(value);
            } else if (name.equalsIgnoreCase("PaymentType")) {
                ((PaymentOrder) structure).setPaymentType(ValueParser.parseLocaleInt(value, 2));
            } else if (name.equalsIgnoreCase("CodeUIP")) {
                ((PaymentOrder) structure).setCodeUip(value);
            } else if (name.equalsIgnoreCase("OperCode")) {
                ((PaymentOrder) structure).setOperCode(value);
            } else if (name.equalsIgnoreCase("Reserv23")) {
                ((PaymentOrder) structure).setReserv23(value);
            } else if (name.equalsIgnoreCase("IncomeTypeCode")) {
                ((PaymentOrder) structure).setIncomeTypeCode(value);
            } else if (name.equalsIgnoreCase("Phone")) {
                ((PaymentOrder) structure).setPhone(value);
            } else if (name.equalsIgnoreCase("Email")) {
                ((PaymentOrder) structure).setEmail(value);
            }
        } else if (localName.equalsIgnoreCase("c")) {
            // A c element sets the order's traffic light: u gives the colour code and p the
            // description, and either is null when absent.
            String codeColor = atts.getValue("u");
            String description = atts.getValue("p");
            ((PaymentOrder) structure).setTrafficLightColor(codeColor);
            ((PaymentOrder) structure).setTrafficLightDescription(description);
        }
    }
}
