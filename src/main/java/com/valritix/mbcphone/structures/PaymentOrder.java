/*
 * Holds one payment order as named values that exist twice: as Java fields here and as meta fields
 * reached through getMetaField and setFieldValue. Each setter in this class stores its argument
 * and then calls setFieldValue with the field's meta name, which can reassign the Java field from
 * the meta field. The private Parcel constructor and writeToParcel copy the Java fields directly,
 * in one fixed order that both must keep. appendCommonFields turns the fields into XML child
 * elements after the base class's own, and getStrValueByFieldName returns them as text by
 * case-insensitive name. The copy constructor can also build a pattern copy with the payer data
 * blanked.
 */
package com.valritix.mbcphone.structures;

import android.os.Parcel;
import android.os.Parcelable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PaymentOrder extends BasePayDocument {

	/**
	 * Android rebuilds instances through this static CREATOR; createFromParcel hands the parcel to
	 * the private constructor, whose reads must follow writeToParcel's writes one for one.
	 */
	public static final Parcelable.Creator<PaymentOrder> CREATOR = new Parcelable.Creator<PaymentOrder>() {
		@Override
		public PaymentOrder createFromParcel(Parcel in) {
			return new PaymentOrder(in);
		}

		@Override
		public PaymentOrder[] newArray(int size) {
			return new PaymentOrder[size];
		}
	};

	/**
	 * Java names and meta names differ in spelling and case, e.g. receiverInn is stored under
	 * "ReceiverINN" and cbcCode under "CBCcode"; the setters, setFieldValue, appendCommonFields
	 * and getStrValueByFieldName must all use the same meta spelling.
	 */
	private String receiverInn;
    private String payer;
    private String payerInn;
    private String payerAccount;
    private String payerBic;
    private String receiver;
    private String receiverAccount;
    private String receiverBic;
    private String receiverBankName;
    private double amount;                          // сумма документа
    private String cbcCode;                       // код БК
    /**
     * Boxed so it can be null; the XML writer and getStrValueByFieldName turn a null nds into "",
     * while the constructors start it at 0.0, which prints as "0.0".
     */
    private Double nds;

    /**
     * Extended payer and receiver details; in a pattern copy the payer ones are blanked, except
     * orderPayer and orderPayerAccount, which are copied in both modes.
     */
    private String payerPropertyType;
    private String orderPayer;
    private String orderPayerAccount;
    private String payerKpp;
    private String payerCorrAccount;
    private String payerBankName;
    private String payerBankType;
    private String payerPlace;
    private String payerPlaceType;
    private String receiverPropertyType;
    private String orderReceiver;
    private String orderReceiverAccount;
    private String receiverCorrAccount;
    private String receiverBankType;
    private String receiverPlace;
    private String receiverPlaceType;

    /**
     * Codes such as knfCode, stat1256 and okatoCode are held as plain strings, copied in both copy
     * modes and written to XML as they stand, with no parsing in this class.
     */
    private String paymentUrgent;
    private String operType;
    private String sendType;
    private String knfCode;
    private String receiverKpp;
    private String stat1256;
    private String okatoCode;

    private String payGrndParam;

    /**
     * Tax period, document number and document date parameters are kept as text; nothing here
     * parses them or checks their format.
     */
    private String taxPeriodParam1;
    private String taxPeriodParam2;
    private String taxPeriodParam3;

    private String docNumParam1;
    private String docNumParam2;

    private String docDateParam1;
    private String docDateParam2;
    private String docDateParam3;

    private String payTypeParam;

    private String sendTypeCode;
    /**
     * checkedFraud, accepted, dateTimeAccept, acceptType and acceptComment travel through the
     * parcel, the copy constructor and getStrValueByFieldName, but appendCommonFields adds no
     * element for any of them.
     */
    private int checkedFraud;
    private int accepted;
    private long dateTimeAccept;
    private int acceptType;
    private String acceptComment;
    /**
     * Declared Integer, yet writeToParcel writes it with writeInt and getStrValueByFieldName uses
     * Integer.toString, both of which unbox it, so it must be non-null when either runs; the
     * constructors start it at 0.
     */
    private Integer fixInfo;

    private String ground;

    private String ndsSystemName;
    /**
     * A plain int; its XML value comes from String.valueOf, so 0 gives "0". getStrValueByFieldName
     * has no branch for "PaymentType", so that name is answered by the superclass.
     */
    private int paymentType;

    /**
     * Nullable Integer parcelled with writeValue so a null survives the round trip; the
     * no-argument constructor sets it to 4, which reaches XML as "4".
     */
    private Integer ndsCalculationType;
    private Double ndsPercent;
    private String codeUip;
    /**
     * Nullable Long; the constructors start it at 0L rather than null, so a fresh order writes "0"
     * for PayUntil instead of an empty value.
     */
    private Long payUntil;
    /**
     * Set and read through its setter, getter, the parcel and setFieldValue, but
     * appendCommonFields writes no NDSTemplate element and getStrValueByFieldName passes that name
     * on to the superclass.
     */
    private String ndsTemplate;
    private String operCode;
    private String trafficLightColor;
    private String trafficLightDescription;
    private String reserv23;
    private String incomeTypeCode; // Код вида дохода

    /**
     * phone and email are stored, copied and parcelled unconditionally; only their XML output
     * depends on the DoNotifyContractor meta field.
     */
    private String email;
    private String phone;

    /**
     * Starts each field at an empty or zero value through the setters rather than field
     * initialisers, so each start value is also pushed to its meta field by setFieldValue.
     * BasePayDocument's no-argument constructor has already run. Boxed numbers get non-null
     * starts: nds and ndsPercent 0.0, payUntil 0L, fixInfo 0 and ndsCalculationType 4.
     */
    public PaymentOrder() {
        setPayer("");
        setPayerInn("");
        setPayerAccount("");
        setPayerBic("");
        setReceiver("");
        setReceiverInn("");
        setReceiverAccount("");
        setReceiverBic("");
        setReceiverBankName("");
        setAmount(0.0d);
        setNds(0.0d);
        setCbcCode("");
        // templateName is inherited; clearing it here gives a fresh order the same empty template
        // name that the copy constructor sets.
        setTemplateName("");
        setPayerPropertyType("");
        setOrderPayer("");
        setPayerKpp("");
        setOrderPayerAccount("");
        setPayerCorrAccount("");
        setPayerBankName("");
        setPayerBankType("");
        setPayerPlace("");
        setPayerPlaceType("");
        setReceiverPropertyType("");
        setOrderReceiver("");
        setOrderReceiverAccount("");
        setReceiverCorrAccount("");
        setReceiverBankType("");
        setReceiverPlace("");
        setReceiverPlaceType("");
        setGround("");
        setPaymentUrgent("");
        setPayUntil(0L);
        setOperType("");
        setSendType("");
        setKnfCode("");
        setReceiverKpp("");
        setStat1256("");
        setCbcCode("");
        setOkatoCode("");
        setPayGrndParam("");
        setTaxPeriodParam1("");
        setTaxPeriodParam2("");
        setTaxPeriodParam3("");
        setDocNumParam1("");
        setDocNumParam2("");
        setDocDateParam1("");
        setDocDateParam2("");
        setDocDateParam3("");
        setPayTypeParam("");
        setSendTypeCode("");
        setCheckedFraud(0);
        setAccepted(0);
        setDateTimeAccept(0L);
        setAcceptType(0);
        setAcceptComment("");
        // The only non-zero default in this constructor.
        setNdsCalculationType(4);
        setNdsPercent(0.0d);
        setCodeUip("");
        setFixInfo(0);
        setNdsSystemName("");
        setPaymentType(0);
        setNdsTemplate("");
        setOperCode("");
        setTrafficLightColor("");
        setTrafficLightDescription("");
        setReserv23("");
        setIncomeTypeCode("");
        setPhone("");
        setEmail("");
    }


    /**
     * Конструктор копирования.
     *
     * @param source    исходный объект (копируется)
     * @param isPattern при true данные плательщика и FIXINFO не копируются
     */
    public PaymentOrder(PaymentOrder source, boolean isPattern) {
        // The base class copies its own part with the same isPattern flag before any field of this
        // class is set.
        super(source, isPattern);
        // In pattern mode the payer identity fields become "" while receiver data, amount, NDS and
        // tax parameters are copied; e.g. a pattern of an order from account A to account B for
        // 500.0 keeps B and 500.0 but has an empty payer account.
        setPayer(isPattern ? "" : source.getPayer());
        setPayerInn(isPattern ? "" : source.getPayerInn());
        setPayerAccount(isPattern ? "" : source.getPayerAccount());
        setPayerBic(isPattern ? "" : source.getPayerBic());
        setReceiver(source.getReceiver());
        setReceiverInn(source.getReceiverInn());
        setReceiverAccount(source.getReceiverAccount());
        setReceiverBic(source.getReceiverBic());
        setReceiverBankName(source.getReceiverBankName());
        setAmount(source.getAmount());
        setNds(source.getNds());
        setCbcCode(source.getCbcCode());
        // Cleared in both modes, so a copy does not carry the source's template name.
        setTemplateName("");

        setPayerPropertyType(isPattern ? "" : source.getPayerPropertyType());
        // OrderPayer and OrderPayerAccount are copied even when isPattern is true, unlike the
        // payer fields around them.
        setOrderPayer(source.getOrderPayer());
        setPayerKpp(isPattern ? "" : source.getPayerKpp());
        setOrderPayerAccount(source.getOrderPayerAccount());
        setPayerCorrAccount(isPattern ? "" : source.getPayerCorrAccount());
        setPayerBankName(isPattern ? "" : source.getPayerBankName());
        setPayerBankType(isPattern ? "" : source.getPayerBankType());
        setPayerPlace(isPattern ? "" : source.getPayerPlace());
        setPayerPlaceType(isPattern ? "" : source.getPayerPlaceType());
        setReceiverPropertyType(source.getReceiverPropertyType());
        setOrderReceiver(source.getOrderReceiver());
        setOrderReceiverAccount(source.getOrderReceiverAccount());
        setReceiverCorrAccount(source.getReceiverCorrAccount());
        setReceiverBankType(source.getReceiverBankType());
        setReceiverPlace(source.getReceiverPlace());
        setReceiverPlaceType(source.getReceiverPlaceType());
        setPaymentUrgent(source.getPaymentUrgent());
        setPayUntil(source.getPayUntil());
        setOperType(source.getOperType());
        setSendType(source.getSendType());
        setKnfCode(source.getKnfCode());
        setReceiverKpp(source.getReceiverKpp());
        setStat1256(source.getStat1256());
        setOkatoCode(source.getOkatoCode());
        setPayGrndParam(source.getPayGrndParam());
        setTaxPeriodParam1(source.getTaxPeriodParam1());
        setTaxPeriodParam2(source.getTaxPeriodParam2());
        setTaxPeriodParam3(source.getTaxPeriodParam3());
        setDocNumParam1(source.getDocNumParam1());
        setDocNumParam2(source.getDocNumParam2());
        setDocDateParam1(source.getDocDateParam1());
        setDocDateParam2(source.getDocDateParam2());
        setDocDateParam3(source.getDocDateParam3());
        setPayTypeParam(source.getPayTypeParam());
        setSendTypeCode(source.getSendTypeCode());
        setCheckedFraud(source.getCheckedFraud());
        setAccepted(source.getAccepted());
        setDateTimeAccept(source.getDateTimeAccept());
        setAcceptType(source.getAcceptType());
        setAcceptComment(source.getAcceptComment());
        setNdsCalculationType(source.getNdsCalculationType());
        setNdsPercent(source.getNdsPercent());
        setCodeUip(source.getCodeUip());
        // Outside pattern mode intValue is called on source.getFixInfo(), so the source must have
        // a non-null fixInfo; in pattern mode the source value is not read and the copy gets 0.
        setFixInfo(isPattern ? 0 : source.getFixInfo().intValue());
        setGround(source.getGround());
        setNdsSystemName(source.getNdsSystemName());
        setPaymentType(source.getPaymentType());
        setNdsTemplate(source.getNdsTemplate());
        setOperCode(source.getOperCode());
        setTrafficLightColor(source.getTrafficLightColor());
        setTrafficLightDescription(source.getTrafficLightDescription());
        setReserv23(source.getReserv23());
        setIncomeTypeCode(source.getIncomeTypeCode());
        setPhone(source.getPhone());
        setEmail(source.getEmail());
    }

    /**
     * Restores an order after the base class reads its part. Fields are assigned directly, so
     * setFieldValue is not called and no meta field is updated here. The order and kind of each
     * read must match writeToParcel: adding, removing or moving one read without its write shifts
     * every later value, e.g. a String read where an int was written.
     */
    private PaymentOrder(android.os.Parcel in) {
        super(in);
        payer = in.readString();
        payerInn = in.readString();
        payerAccount = in.readString();
        payerBic = in.readString();
        receiver = in.readString();
        receiverInn = in.readString();
        receiverAccount = in.readString();
        receiverBic = in.readString();
        receiverBankName = in.readString();
        amount = in.readDouble();
        cbcCode = in.readString();
        // templateName belongs to the superclass but is written and read in this class's block,
        // right after cbcCode.
        templateName = in.readString();
        // readValue pairs with writeValue and can return null, so a null nds, payUntil,
        // ndsCalculationType or ndsPercent comes back as null.
        nds = (Double) in.readValue(Double.class.getClassLoader());
        payerPropertyType = in.readString();
        orderPayer = in.readString();
        payerKpp = in.readString();
        orderPayerAccount = in.readString();
        payerCorrAccount = in.readString();
        payerBankName = in.readString();
        payerBankType = in.readString();
        payerPlace = in.readString();
        payerPlaceType = in.readString();
        receiverPropertyType = in.readString();
        orderReceiver = in.readString();
        orderReceiverAccount = in.readString();
        receiverCorrAccount = in.readString();
        receiverBankType = in.readString();
        receiverPlace = in.readString();
        receiverPlaceType = in.readString();
        paymentUrgent = in.readString();
        operType = in.readString();
        sendType = in.readString();
        knfCode = in.readString();
        receiverKpp = in.readString();
        stat1256 = in.readString();
        okatoCode = in.readString();
        payGrndParam = in.readString();
        taxPeriodParam1 = in.readString();
        taxPeriodParam2 = in.readString();
        taxPeriodParam3 = in.readString();
        docNumParam1 = in.readString();
        docNumParam2 = in.readString();
        docDateParam1 = in.readString();
        docDateParam2 = in.readString();
        docDateParam3 = in.readString();
        payTypeParam = in.readString();
        checkedFraud = in.readInt();
        accepted = in.readInt();
        dateTimeAccept = in.readLong();
        acceptType = in.readInt();
        acceptComment = in.readString();
        codeUip = in.readString();
        // readInt yields a primitive, so fixInfo is non-null after unparcelling.
        fixInfo = in.readInt();
        payUntil = (Long) in.readValue(Long.class.getClassLoader());
        sendTypeCode = in.readString();
        ndsCalculationType = (Integer) in.readValue(Integer.class.getClassLoader());
        ndsPercent = (Double) in.readValue(Double.class.getClassLoader());
        ground = in.readString();
        ndsSystemName = in.readString();
        paymentType = in.readInt();
        ndsTemplate = in.readString();
        operCode = in.readString();
        trafficLightColor = in.readString();
        trafficLightDescription = in.readString();
        reserv23 = in.readString();
        incomeTypeCode = in.readString();
        phone = in.readString();
        email = in.readString();
    }

    public String getDocDateParam1() {
        return docDateParam1;
    }

    public String getSendTypeCode() {
        return sendTypeCode;
    }

    /**
     * Like each setter here, this stores the value first and then calls setFieldValue under its
     * meta name; when the superclass returns false and a meta field of that name exists, the
     * switch there reassigns paymentUrgent from field.getValue(), so the getter returns what the
     * meta field holds.
     */
    public void setPaymentUrgent(String paymentUrgent) {
        this.paymentUrgent = paymentUrgent;
        setFieldValue("PaymentUrgent", paymentUrgent);
    }

    public String getDocDateParam2() {
        return docDateParam2;
    }

    public String getStat1256() {
        return stat1256;
    }

    /**
     * Runs for any value, whatever DoNotifyContractor holds; that flag only decides whether
     * appendCommonFields writes the phone.
     */
    public void setPhone(String phone) {
        this.phone = phone;
        setFieldValue("Phone", phone);
    }

    public String getDocDateParam3() {
        return docDateParam3;
    }

    public String getTaxPeriodParam1() {
        return taxPeriodParam1;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
        setFieldValue("Receiver", receiver);
    }

    public String getDocNumParam1() {
        return docNumParam1;
    }

    public String getTaxPeriodParam2() {
        return taxPeriodParam2;
    }

    public void setReceiverAccount(String receiverAccount) {
        this.receiverAccount = receiverAccount;
        setFieldValue("ReceiverAccount", receiverAccount);
    }

    public String getDocNumParam2() {
        return docNumParam2;
    }

    public String getTaxPeriodParam3() {
        return taxPeriodParam3;
    }

    public void setReceiverBic(String receiverBic) {
        this.receiverBic = receiverBic;
        // The meta name is "ReceiverBIC" with BIC in capitals, and setFieldValue matches names
        // case-sensitively, so this string must stay spelled exactly as its switch case.
        setFieldValue("ReceiverBIC", receiverBic);
    }

    public String getEmail() {
        return email;
    }

    public String getTrafficLightColor() {
        return trafficLightColor;
    }

    public void setReceiverBankName(String receiverBankName) {
        this.receiverBankName = receiverBankName;
        setFieldValue("ReceiverBankName", receiverBankName);
    }

    /**
     * Can return null after setFixInfo(null) when setFieldValue does not reassign it; the copy
     * constructor calls intValue on this result when not making a pattern.
     */
    public Integer getFixInfo() {
        return fixInfo;
    }

    public String getTrafficLightDescription() {
        return trafficLightDescription;
    }

    public void setReceiverBankType(String receiverBankType) {
        this.receiverBankType = receiverBankType;
        setFieldValue("ReceiverBankType", receiverBankType);
    }

    public String getGround() {
        return ground;
    }

    public void setAcceptComment(String acceptComment) {
        this.acceptComment = acceptComment;
        setFieldValue("AcceptComment", acceptComment);
    }

    public void setReceiverCorrAccount(String receiverCorrAccount) {
        this.receiverCorrAccount = receiverCorrAccount;
        setFieldValue("ReceiverCorrAccount", receiverCorrAccount);
    }

    public String getIncomeTypeCode() {
        return incomeTypeCode;
    }

    public void setAcceptType(int acceptType) {
        // The int is boxed to an Integer for setFieldValue, whose switch reads the meta value back
        // with an (Integer) cast into a primitive, so that value must be a non-null Integer.
        this.acceptType = acceptType;
        setFieldValue("AcceptType", acceptType);
    }

    public void setReceiverInn(String receiverInn) {
        this.receiverInn = receiverInn;
        setFieldValue("ReceiverINN", receiverInn);
    }

    public String getKnfCode() {
        return knfCode;
    }

    public void setAccepted(int accepted) {
        this.accepted = accepted;
        setFieldValue("Accepted", accepted);
    }

    public void setReceiverKpp(String receiverKpp) {
        this.receiverKpp = receiverKpp;
        setFieldValue("ReceiverKPP", receiverKpp);
    }

    /**
     * Can be null: the constructors set 0.0, but setNds and the NDS case in setFieldValue both
     * accept null.
     */
    public Double getNds() {
        return nds;
    }

    public void setAmount(double amount) {
        this.amount = amount;
        // amount is a primitive double, but the switch in setFieldValue reads the meta value with
        // a (Double) cast and unboxes it, so that value must be a non-null Double.
        setFieldValue("Amount", amount);
    }

    public void setReceiverPlace(String receiverPlace) {
        this.receiverPlace = receiverPlace;
        setFieldValue("ReceiverPlace", receiverPlace);
    }

    public Integer getNdsCalculationType() {
        return ndsCalculationType;
    }

    public void setCbcCode(String cbcCode) {
        this.cbcCode = cbcCode;
        // "CBCcode" is the meta name used identically by the XML writer, getStrValueByFieldName
        // and the setFieldValue switch.
        setFieldValue("CBCcode", cbcCode);
    }

    public void setReceiverPlaceType(String receiverPlaceType) {
        this.receiverPlaceType = receiverPlaceType;
        setFieldValue("ReceiverPlaceType", receiverPlaceType);
    }

    public Double getNdsPercent() {
        return ndsPercent;
    }

    public void setCheckedFraud(int checkedFraud) {
        this.checkedFraud = checkedFraud;
        setFieldValue("CheckedFraud", checkedFraud);
    }

    public void setReceiverPropertyType(String receiverPropertyType) {
        this.receiverPropertyType = receiverPropertyType;
        setFieldValue("ReceiverPropertyType", receiverPropertyType);
    }

    /**
     * Adds this order's fields as child elements of parent, each built by createField from a name,
     * a text value and fieldTag.
     */
    @Override
    public void appendCommonFields(Document doc, String fieldTag, Element parent) throws Exception {
        // The base class appends its elements first, so the output is the base fields, then this
        // list, ending with SaveTemplate, TemplateName, Phone and Email. CheckedFraud, Accepted,
        // DateTimeAccept, AcceptType, AcceptComment, FIXINFO and NDSTemplate get no element here.
        super.appendCommonFields(doc, fieldTag, parent);
        // Double.toString gives "1500.5" for 1500.5 and "0.0" for a fresh order, and uses exponent
        // form from 10^7 up, so 12345678.0 becomes "1.2345678E7".
        parent.appendChild(createField(doc, "Amount", Double.toString(amount), fieldTag));
        parent.appendChild(createField(doc, "CBCcode", cbcCode, fieldTag));
        // The boxed values nds, payUntil, ndsCalculationType and ndsPercent are checked for null
        // and written as "" in that case.
        parent.appendChild(createField(doc, "NDS", (nds == null) ? "" : Double.toString(nds), fieldTag));
        parent.appendChild(createField(doc, "Payer", payer, fieldTag));
        parent.appendChild(createField(doc, "PayerAccount", payerAccount, fieldTag));
        parent.appendChild(createField(doc, "PayerBIC", payerBic, fieldTag));
        parent.appendChild(createField(doc, "PayerINN", payerInn, fieldTag));
        parent.appendChild(createField(doc, "Receiver", receiver, fieldTag));
        parent.appendChild(createField(doc, "ReceiverAccount", receiverAccount, fieldTag));
        parent.appendChild(createField(doc, "ReceiverBIC", receiverBic, fieldTag));
        parent.appendChild(createField(doc, "ReceiverBankName", receiverBankName, fieldTag));
        parent.appendChild(createField(doc, "ReceiverINN", receiverInn, fieldTag));
        parent.appendChild(createField(doc, "Ground", ground, fieldTag));
        parent.appendChild(createField(doc, "KNFCode", knfCode, fieldTag));
        parent.appendChild(createField(doc, "OKATOcode", okatoCode, fieldTag));
        parent.appendChild(createField(doc, "OperType", operType, fieldTag));
        parent.appendChild(createField(doc, "OrderPayer", orderPayer, fieldTag));
        parent.appendChild(createField(doc, "OrderPayerAccount", orderPayerAccount, fieldTag));
        parent.appendChild(createField(doc, "OrderReceiver", orderReceiver, fieldTag));
        parent.appendChild(createField(doc, "OrderReceiverAccount", orderReceiverAccount, fieldTag));
        parent.appendChild(createField(doc, "PayUntil", (payUntil == null) ? "" : Long.toString(payUntil), fieldTag));
        parent.appendChild(createField(doc, "PayerBankName", payerBankName, fieldTag));
        parent.appendChild(createField(doc, "PayerBankType", payerBankType, fieldTag));
        parent.appendChild(createField(doc, "PayerCorrAccount", payerCorrAccount, fieldTag));
        // PayerKPP is the only String field mapped from null to "" here; the other String fields
        // reach createField as they stand.
        parent.appendChild(createField(doc, "PayerKPP", (payerKpp == null) ? "" : payerKpp, fieldTag));
        parent.appendChild(createField(doc, "PayerPlace", payerPlace, fieldTag));
        parent.appendChild(createField(doc, "PayerPlaceType", payerPlaceType, fieldTag));
        parent.appendChild(createField(doc, "PayerPropertyType", payerPropertyType, fieldTag));
        parent.appendChild(createField(doc, "PaymentUrgent", paymentUrgent, fieldTag));
        parent.appendChild(createField(doc, "ReceiverBankType", receiverBankType, fieldTag));
        parent.appendChild(createField(doc, "ReceiverCorrAccount", receiverCorrAccount, fieldTag));
        parent.appendChild(createField(doc, "ReceiverKPP", receiverKpp, fieldTag));
        parent.appendChild(createField(doc, "ReceiverPlace", receiverPlace, fieldTag));
        parent.appendChild(createField(doc, "ReceiverPlaceType", receiverPlaceType, fieldTag));
        parent.appendChild(createField(doc, "ReceiverPropertyType", receiverPropertyType, fieldTag));
        parent.appendChild(createField(doc, "SendType", sendType, fieldTag));
        parent.appendChild(createField(doc, "SendTypeCode", sendTypeCode, fieldTag));
        parent.appendChild(createField(doc, "NDSCalculationType", (ndsCalculationType == null) ? "" : Integer.toString(ndsCalculationType), fieldTag));
        parent.appendChild(createField(doc, "NDSPercent", (ndsPercent == null) ? "" : Double.toString(ndsPercent), fieldTag));
        parent.appendChild(createField(doc, "Stat1256", stat1256, fieldTag));
        parent.appendChild(createField(doc, "TaxPeriodParam1", taxPeriodParam1, fieldTag));
        parent.appendChild(createField(doc, "TaxPeriodParam2", taxPeriodParam2, fieldTag));
        parent.appendChild(createField(doc, "TaxPeriodParam3", taxPeriodParam3, fieldTag));
        parent.appendChild(createField(doc, "DocDateParam1", docDateParam1, fieldTag));
        parent.appendChild(createField(doc, "DocDateParam2", docDateParam2, fieldTag));
        parent.appendChild(createField(doc, "DocDateParam3", docDateParam3, fieldTag));
        parent.appendChild(createField(doc, "DocNumParam1", docNumParam1, fieldTag));
        parent.appendChild(createField(doc, "DocNumParam2", docNumParam2, fieldTag));
        parent.appendChild(createField(doc, "PayGrndParam", payGrndParam, fieldTag));
        parent.appendChild(createField(doc, "PayTypeParam", payTypeParam, fieldTag));
        parent.appendChild(createField(doc, "CodeUIP", codeUip, fieldTag));
        parent.appendChild(createField(doc, "NDSSystemName", ndsSystemName, fieldTag));
        // paymentType is a primitive, so String.valueOf always yields digits, e.g. "0" for a fresh
        // order.
        parent.appendChild(createField(doc, "PaymentType", String.valueOf(paymentType), fieldTag));
        parent.appendChild(createField(doc, "OperCode", operCode, fieldTag));
        parent.appendChild(createField(doc, "TrafficLightColor", trafficLightColor, fieldTag));
        parent.appendChild(createField(doc, "TrafficLightDescription", trafficLightDescription, fieldTag));
        parent.appendChild(createField(doc, "Reserv23", reserv23, fieldTag));
        parent.appendChild(createField(doc, "IncomeTypeCode", incomeTypeCode, fieldTag));
        // SaveTemplate has no Java field; its text comes from the meta field of that name with ""
        // as the fallback given to getStringValue, and getMetaField must find that field because
        // its result is used without a check.
        parent.appendChild(createField(doc, "SaveTemplate", getMetaField("SaveTemplate").getStringValue(""), fieldTag));
        parent.appendChild(createField(doc, "TemplateName", templateName, fieldTag));
        // Выводим телефон/email только если этот документ будет направлен контрагенту
        boolean doNotifyContractor = "1".equals(getMetaField("DoNotifyContractor").getStringValue(""));
        // Only the exact text "1" turns the flag on; any other value, such as "0", "" or "true",
        // still emits Phone and Email elements but with empty values, and the stored phone and
        // email stay unchanged.
        parent.appendChild(createField(doc, "Phone", (doNotifyContractor) ? phone : "", fieldTag));
        parent.appendChild(createField(doc, "Email", (doNotifyContractor) ? email : "", fieldTag));
    }

    public String getNdsSystemName() {
        return ndsSystemName;
    }

    public void setCodeUip(String codeUip) {
        this.codeUip = codeUip;
        setFieldValue("CodeUIP", codeUip);
    }

    public void setReserv23(String reserv23) {
        this.reserv23 = reserv23;
        setFieldValue("Reserv23", reserv23);
    }

    public String getNdsTemplate() {
        return ndsTemplate;
    }

    public void setDateTimeAccept(long dateTimeAccept) {
        this.dateTimeAccept = dateTimeAccept;
        // The long is boxed to a Long, and the setFieldValue switch reads the meta value back with
        // a (long) cast, which needs a non-null Long.
        setFieldValue("DateTimeAccept", dateTimeAccept);
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
        setFieldValue("SendType", sendType);
    }

    public String getOkatoCode() {
        return okatoCode;
    }

    public void setDocDateParam1(String docDateParam1) {
        this.docDateParam1 = docDateParam1;
        setFieldValue("DocDateParam1", docDateParam1);
    }

    public void setSendTypeCode(String sendTypeCode) {
        this.sendTypeCode = sendTypeCode;
        setFieldValue("SendTypeCode", sendTypeCode);
    }

    public String getOperCode() {
        return operCode;
    }

    public void setDocDateParam2(String docDateParam2) {
        this.docDateParam2 = docDateParam2;
        setFieldValue("DocDateParam2", docDateParam2);
    }

    public void setStat1256(String stat1256) {
        this.stat1256 = stat1256;
        setFieldValue("Stat1256", stat1256);
    }

    public String getOperType() {
        return operType;
    }

    public void setDocDateParam3(String docDateParam3) {
        this.docDateParam3 = docDateParam3;
        setFieldValue("DocDateParam3", docDateParam3);
    }

    public void setTaxPeriodParam1(String taxPeriodParam1) {
        this.taxPeriodParam1 = taxPeriodParam1;
        setFieldValue("TaxPeriodParam1", taxPeriodParam1);
    }

    public String getOrderPayer() {
        return orderPayer;
    }

    public void setDocNumParam1(String docNumParam1) {
        this.docNumParam1 = docNumParam1;
        setFieldValue("DocNumParam1", docNumParam1);
    }

    public void setTaxPeriodParam2(String taxPeriodParam2) {
        this.taxPeriodParam2 = taxPeriodParam2;
        setFieldValue("TaxPeriodParam2", taxPeriodParam2);
    }

    public String getOrderPayerAccount() {
        return orderPayerAccount;
    }

    public void setDocNumParam2(String docNumParam2) {
        this.docNumParam2 = docNumParam2;
        setFieldValue("DocNumParam2", docNumParam2);
    }

    public void setTaxPeriodParam3(String taxPeriodParam3) {
        this.taxPeriodParam3 = taxPeriodParam3;
        setFieldValue("TaxPeriodParam3", taxPeriodParam3);
    }

    public String getOrderReceiver() {
        return orderReceiver;
    }

    public void setEmail(String email) {
        this.email = email;
        setFieldValue("Email", email);
    }

    public void setTrafficLightColor(String trafficLightColor) {
        this.trafficLightColor = trafficLightColor;
        setFieldValue("TrafficLightColor", trafficLightColor);
    }

    public String getOrderReceiverAccount() {
        return orderReceiverAccount;
    }

    public void setFixInfo(Integer fixInfo) {
        this.fixInfo = fixInfo;
        // Accepts null, but a null fixInfo makes writeToParcel and getStrValueByFieldName fail
        // when they unbox it; the FIXINFO case in setFieldValue also casts with (int), so the meta
        // value must be a non-null Integer.
        setFieldValue("FIXINFO", fixInfo);
    }

    public void setTrafficLightDescription(String trafficLightDescription) {
        this.trafficLightDescription = trafficLightDescription;
        setFieldValue("TrafficLightDescription", trafficLightDescription);
    }

    public String getPayGrndParam() {
        return payGrndParam;
    }

    public void setGround(String ground) {
        this.ground = ground;
        setFieldValue("Ground", ground);
    }

    public String getPayTypeParam() {
        return payTypeParam;
    }

    public void setIncomeTypeCode(String incomeTypeCode) {
        this.incomeTypeCode = incomeTypeCode;
        setFieldValue("IncomeTypeCode", incomeTypeCode);
    }

    public Long getPayUntil() {
        return payUntil;
    }

    public void setKnfCode(String knfCode) {
        this.knfCode = knfCode;
        setFieldValue("KNFCode", knfCode);
    }

    public String getPayer() {
        return payer;
    }

    public void setNds(Double nds) {
        this.nds = nds;
        // Accepts null; the XML element and the string lookup both show a null nds as "".
        setFieldValue("NDS", nds);
    }

    public String getPayerAccount() {
        return payerAccount;
    }

    public void setNdsCalculationType(Integer ndsCalculationType) {
        this.ndsCalculationType = ndsCalculationType;
        setFieldValue("NDSCalculationType", ndsCalculationType);
    }

    public String getPayerBic() {
        return payerBic;
    }

    public void setNdsPercent(Double ndsPercent) {
        this.ndsPercent = ndsPercent;
        setFieldValue("NDSPercent", ndsPercent);
    }

    public String getPayerBankName() {
        return payerBankName;
    }

    public void setNdsSystemName(String ndsSystemName) {
        this.ndsSystemName = ndsSystemName;
        setFieldValue("NDSSystemName", ndsSystemName);
    }

    public String getPayerBankType() {
        return payerBankType;
    }

    public void setNdsTemplate(String ndsTemplate) {
        this.ndsTemplate = ndsTemplate;
        setFieldValue("NDSTemplate", ndsTemplate);
    }

    /**
     * 0 tells Android the parcelled data holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A fixed literal, not taken from getClass, so a subclass that does not override this still
     * reports "PaymentOrder".
     */
    @Override
    public String getTypeName() {
        return "PaymentOrder";
    }

    public String getPayerCorrAccount() {
        return payerCorrAccount;
    }

    public void setOkatoCode(String okatoCode) {
        this.okatoCode = okatoCode;
        setFieldValue("OKATOcode", okatoCode);
    }

    public String getPayerInn() {
        return payerInn;
    }

    public void setOperCode(String operCode) {
        this.operCode = operCode;
        setFieldValue("OperCode", operCode);
    }

    public String getPayerKpp() {
        return payerKpp;
    }

    public void setOperType(String operType) {
        this.operType = operType;
        setFieldValue("OperType", operType);
    }

    /**
     * Maps a field name to text, matching case-insensitively, so "payerinn" and "PAYERINN" both
     * return payerInn; unknown names go to the superclass. String fields come back as stored, null
     * included, and numbers are converted, e.g. amount 250.0 gives "250.0" and accepted 1 gives
     * "1".
     */
    @Override
    public String getStrValueByFieldName(String fieldName) {
        // fieldName must be non-null, since equalsIgnoreCase is called on it.
        if (fieldName.equalsIgnoreCase("Payer")) {
            return payer;
        } else if (fieldName.equalsIgnoreCase("PayerINN")) {
            return payerInn;
        } else if (fieldName.equalsIgnoreCase("PayerAccount")) {
            return payerAccount;
        } else if (fieldName.equalsIgnoreCase("Receiver")) {
            return receiver;
        } else if (fieldName.equalsIgnoreCase("ReceiverINN")) {
            return receiverInn;
        } else if (fieldName.equalsIgnoreCase("ReceiverAccount")) {
            return receiverAccount;
        } else if (fieldName.equalsIgnoreCase("ReceiverBIC")) {
            return receiverBic;
        } else if (fieldName.equalsIgnoreCase("ReceiverBankName")) {
            return receiverBankName;
        } else if (fieldName.equalsIgnoreCase("Amount")) {
            return Double.toString(amount);
        } else if (fieldName.equalsIgnoreCase("NDS")) {
            return (nds != null)?Double.toString(nds):"";
        } else if (fieldName.equalsIgnoreCase("CBCcode")) {
            return cbcCode;
        } else if (fieldName.equalsIgnoreCase("TemplateName")) {
            // The inherited templateName is answered here, so the superclass lookup never receives
            // this name.
            return templateName;
        } else if (fieldName.equalsIgnoreCase("PayerPropertyType")) {
            return payerPropertyType;
        } else if (fieldName.equalsIgnoreCase("OrderPayer")) {
            return orderPayer;
        } else if (fieldName.equalsIgnoreCase("PayerKPP")) {
            return payerKpp;
        } else if (fieldName.equalsIgnoreCase("OrderPayerAccount")) {
            return orderPayerAccount;
        } else if (fieldName.equalsIgnoreCase("PayerBIC")) {
            return payerBic;
        } else if (fieldName.equalsIgnoreCase("PayerCorrAccount")) {
            return payerCorrAccount;
        } else if (fieldName.equalsIgnoreCase("PayerBankName")) {
            return payerBankName;
        } else if (fieldName.equalsIgnoreCase("PayerBankType")) {
            return payerBankType;
        } else if (fieldName.equalsIgnoreCase("PayerPlace")) {
            return payerPlace;
        } else if (fieldName.equalsIgnoreCase("PayerPlaceType")) {
            return payerPlaceType;
        } else if (fieldName.equalsIgnoreCase("ReceiverPropertyType")) {
            return receiverPropertyType;
        } else if (fieldName.equalsIgnoreCase("OrderReceiver")) {
            return orderReceiver;
        } else if (fieldName.equalsIgnoreCase("OrderReceiverAccount")) {
            return orderReceiverAccount;
        } else if (fieldName.equalsIgnoreCase("ReceiverCorrAccount")) {
            return receiverCorrAccount;
        } else if (fieldName.equalsIgnoreCase("ReceiverBankType")) {
            return receiverBankType;
        } else if (fieldName.equalsIgnoreCase("ReceiverPlace")) {
            return receiverPlace;
        } else if (fieldName.equalsIgnoreCase("ReceiverPlaceType")) {
            return receiverPlaceType;
        } else if (fieldName.equalsIgnoreCase("PaymentUrgent")) {
            return paymentUrgent;
        } else if (fieldName.equalsIgnoreCase("PayUntil")) {
            // A null payUntil gives "", like NDS.
            return (payUntil != null)?Long.toString(payUntil):"";
        } else if (fieldName.equalsIgnoreCase("OperType")) {
            return operType;
        } else if (fieldName.equalsIgnoreCase("SendType")) {
            return sendType;
        } else if (fieldName.equalsIgnoreCase("KNFCode")) {
            return knfCode;
        } else if (fieldName.equalsIgnoreCase("ReceiverKPP")) {
            return receiverKpp;
        } else if (fieldName.equalsIgnoreCase("Stat1256")) {
            return stat1256;
        } else if (fieldName.equalsIgnoreCase("OKATOcode")) {
            return okatoCode;
        } else if (fieldName.equalsIgnoreCase("PayGrndParam")) {
            return payGrndParam;
        } else if (fieldName.equalsIgnoreCase("TaxPeriodParam1")) {
            return taxPeriodParam1;
        } else if (fieldName.equalsIgnoreCase("TaxPeriodParam2")) {
            return taxPeriodParam2;
        } else if (fieldName.equalsIgnoreCase("TaxPeriodParam3")) {
            return taxPeriodParam3;
        } else if (fieldName.equalsIgnoreCase("DocNumParam1")) {
            return docNumParam1;
        } else if (fieldName.equalsIgnoreCase("DocNumParam2")) {
            return docNumParam2;
        } else if (fieldName.equalsIgnoreCase("DocDateParam1")) {
            return docDateParam1;
        } else if (fieldName.equalsIgnoreCase("DocDateParam2")) {
            return docDateParam2;
        } else if (fieldName.equalsIgnoreCase("DocDateParam3")) {
            return docDateParam3;
        } else if (fieldName.equalsIgnoreCase("PayTypeParam")) {
            return payTypeParam;
        } else if (fieldName.equalsIgnoreCase("SendTypeCode")) {
            return sendTypeCode;
        } else if (fieldName.equalsIgnoreCase("CheckedFraud")) {
            return Integer.toString(checkedFraud);
        } else if (fieldName.equalsIgnoreCase("Accepted")) {
            return Integer.toString(accepted);
        } else if (fieldName.equalsIgnoreCase("DateTimeAccept")) {
            return Long.toString(dateTimeAccept);
        } else if (fieldName.equalsIgnoreCase("AcceptType")) {
            return Integer.toString(acceptType);
        } else if (fieldName.equalsIgnoreCase("AcceptComment")) {
            return acceptComment;
        } else if (fieldName.equalsIgnoreCase("NDSCalculationType")) {
            return (ndsCalculationType != null)?Integer.toString(ndsCalculationType):"";
        } else if (fieldName.equalsIgnoreCase("NDSPercent")) {
            return (ndsPercent != null)?Double.toString(ndsPercent):"";
        } else if (fieldName.equalsIgnoreCase("CodeUIP")) {
            return codeUip;
        } else if (fieldName.equalsIgnoreCase("FIXINFO")) {
            // Integer.toString unboxes fixInfo, so a null fixInfo throws here.
            return Integer.toString(fixInfo);
        } else if (fieldName.equalsIgnoreCase("Ground")) {
            return ground;
        } else if (fieldName.equalsIgnoreCase("NDSSystemName")) {
            return ndsSystemName;
        } else if (fieldName.equalsIgnoreCase("OperCode")) {
            return operCode;
        } else if (fieldName.equalsIgnoreCase("TrafficLightColor")) {
            return trafficLightColor;
        } else if (fieldName.equalsIgnoreCase("TrafficLightDescription")) {
            return trafficLightDescription;
        } else if (fieldName.equalsIgnoreCase("Reserv23")) {
            return reserv23;
        } else if (fieldName.equalsIgnoreCase("IncomeTypeCode")) {
            return incomeTypeCode;
        } else if (fieldName.equalsIgnoreCase("Phone")) {
            return phone;
        } else if (fieldName.equalsIgnoreCase("Email")) {
            return email;
        } else {
            // Names with no branch here, including PaymentType and NDSTemplate, are left to the
            // superclass.
            return super.getStrValueByFieldName(fieldName);
        }
    }

    public String getPayerPlace() {
        return payerPlace;
    }

    public void setOrderPayer(String orderPayer) {
        this.orderPayer = orderPayer;
        setFieldValue("OrderPayer", orderPayer);
    }

    public String getPayerPlaceType() {
        return payerPlaceType;
    }

    public void setOrderPayerAccount(String orderPayerAccount) {
        this.orderPayerAccount = orderPayerAccount;
        setFieldValue("OrderPayerAccount", orderPayerAccount);
    }

    public String getPayerPropertyType() {
        return payerPropertyType;
    }

    public void setOrderReceiver(String orderReceiver) {
        this.orderReceiver = orderReceiver;
        setFieldValue("OrderReceiver", orderReceiver);
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setOrderReceiverAccount(String orderReceiverAccount) {
        this.orderReceiverAccount = orderReceiverAccount;
        setFieldValue("OrderReceiverAccount", orderReceiverAccount);
    }

    public String getPaymentUrgent() {
        return paymentUrgent;
    }

    public void setPayGrndParam(String payGrndParam) {
        this.payGrndParam = payGrndParam;
        setFieldValue("PayGrndParam", payGrndParam);
    }

    public String getPhone() {
        return phone;
    }

    public void setPayTypeParam(String payTypeParam) {
        this.payTypeParam = payTypeParam;
        setFieldValue("PayTypeParam", payTypeParam);
    }

    public String getReceiver() {
        return receiver;
    }

    /**
     * Accepts null. The XML writer and getStrValueByFieldName both map null to "".
     */
    public void setPayUntil(Long payUntil) {
        this.payUntil = payUntil;
        setFieldValue("PayUntil", payUntil);
    }

    public String getReceiverAccount() {
        return receiverAccount;
    }

    /**
     * Payer fields set through setters like this one are those the copy constructor replaces with
     * "" in pattern mode.
     */
    public void setPayer(String payer) {
        this.payer = payer;
        setFieldValue("Payer", payer);
    }

    public String getReceiverBic() {
        return receiverBic;
    }

    public void setPayerAccount(String payerAccount) {
        this.payerAccount = payerAccount;
        setFieldValue("PayerAccount", payerAccount);
    }

    public String getReceiverBankName() {
        return receiverBankName;
    }

    public void setPayerBic(String payerBic) {
        this.payerBic = payerBic;
        setFieldValue("PayerBIC", payerBic);
    }

    public String getReceiverBankType() {
        return receiverBankType;
    }

    public void setPayerBankName(String payerBankName) {
        this.payerBankName = payerBankName;
        setFieldValue("PayerBankName", payerBankName);
    }

    public String getAcceptComment() {
        return acceptComment;
    }

    public String getReceiverCorrAccount() {
        return receiverCorrAccount;
    }

    public void setPayerBankType(String payerBankType) {
        this.payerBankType = payerBankType;
        setFieldValue("PayerBankType", payerBankType);
    }

    public int getAcceptType() {
        return acceptType;
    }

    public String getReceiverInn() {
        return receiverInn;
    }

    public void setPayerCorrAccount(String payerCorrAccount) {
        this.payerCorrAccount = payerCorrAccount;
        setFieldValue("PayerCorrAccount", payerCorrAccount);
    }

    public int getAccepted() {
        return accepted;
    }

    public String getReceiverKpp() {
        return receiverKpp;
    }

    public void setPayerInn(String payerInn) {
        this.payerInn = payerInn;
        setFieldValue("PayerINN", payerInn);
    }

    public double getAmount() {
        return amount;
    }

    public String getReceiverPlace() {
        return receiverPlace;
    }

    /**
     * Null is accepted; appendCommonFields writes it as "", while getStrValueByFieldName returns
     * it as null.
     */
    public void setPayerKpp(String payerKpp) {
        this.payerKpp = payerKpp;
        setFieldValue("PayerKPP", payerKpp);
    }

    public String getCbcCode() {
        return cbcCode;
    }

    public String getReceiverPlaceType() {
        return receiverPlaceType;
    }

    public void setPayerPlace(String payerPlace) {
        this.payerPlace = payerPlace;
        setFieldValue("PayerPlace", payerPlace);
    }

    /**
     * Flattens the order for Android; the private Parcel constructor reads the same sequence back.
     */
    @Override
    public void writeToParcel(android.os.Parcel out, int flags) {
        // The base class writes first, matching super(in) reading first; after that, swapping the
        // writes of payer and payerInn without swapping their reads would load each value into the
        // other field.
        super.writeToParcel(out, flags);
        out.writeString(payer);
        out.writeString(payerInn);
        out.writeString(payerAccount);
        out.writeString(payerBic);
        out.writeString(receiver);
        out.writeString(receiverInn);
        out.writeString(receiverAccount);
        out.writeString(receiverBic);
        out.writeString(receiverBankName);
        out.writeDouble(amount);
        out.writeString(cbcCode);
        out.writeString(templateName);
        // writeValue stores a type tag with the value, so null and non-null boxed values both come
        // back through readValue.
        out.writeValue(nds);
        out.writeString(payerPropertyType);
        out.writeString(orderPayer);
        out.writeString(payerKpp);
        out.writeString(orderPayerAccount);
        out.writeString(payerCorrAccount);
        out.writeString(payerBankName);
        out.writeString(payerBankType);
        out.writeString(payerPlace);
        out.writeString(payerPlaceType);
        out.writeString(receiverPropertyType);
        out.writeString(orderReceiver);
        out.writeString(orderReceiverAccount);
        out.writeString(receiverCorrAccount);
        out.writeString(receiverBankType);
        out.writeString(receiverPlace);
        out.writeString(receiverPlaceType);
        out.writeString(paymentUrgent);
        out.writeString(operType);
        out.writeString(sendType);
        out.writeString(knfCode);
        out.writeString(receiverKpp);
        out.writeString(stat1256);
        out.writeString(okatoCode);
        out.writeString(payGrndParam);
        out.writeString(taxPeriodParam1);
        out.writeString(taxPeriodParam2);
        out.writeString(taxPeriodParam3);
        out.writeString(docNumParam1);
        out.writeString(docNumParam2);
        out.writeString(docDateParam1);
        out.writeString(docDateParam2);
        out.writeString(docDateParam3);
        out.writeString(payTypeParam);
        out.writeInt(checkedFraud);
        out.writeInt(accepted);
        out.writeLong(dateTimeAccept);
        out.writeInt(acceptType);
        out.writeString(acceptComment);
        out.writeString(codeUip);
        // writeInt unboxes fixInfo, so it must be non-null when the order is parcelled.
        out.writeInt(fixInfo);
        out.writeValue(payUntil);
        out.writeString(sendTypeCode);
        out.writeValue(ndsCalculationType);
        out.writeValue(ndsPercent);
        out.writeString(ground);
        out.writeString(ndsSystemName);
        out.writeInt(paymentType);
        out.writeString(ndsTemplate);
        out.writeString(operCode);
        out.writeString(trafficLightColor);
        out.writeString(trafficLightDescription);
        out.writeString(reserv23);
        out.writeString(incomeTypeCode);
        out.writeString(phone);
        out.writeString(email);
    }

    public int getCheckedFraud() {
        return checkedFraud;
    }

    public String getReceiverPropertyType() {
        return receiverPropertyType;
    }

    public void setPayerPlaceType(String payerPlaceType) {
        this.payerPlaceType = payerPlaceType;
        setFieldValue("PayerPlaceType", payerPlaceType);
    }

    /**
     * Поместить значение в поле по имени поля.
     *
     * @param fieldName имя поля, в которое должно записываться значение
     * @param value     значение, записываемое в поле
     * @return true, если значение сохранено родительским классом, иначе false
     */
    @Override
    public boolean setFieldValue(String fieldName, Object value) {
        // The superclass gets the first try; when it returns true, no field of this class is
        // touched, so the value the setter assigned directly is the one kept.
        if (super.setFieldValue(fieldName, value)) {
            return true;
        }

        // Past this point the Java field is reassigned from field.getValue(), not from the value
        // argument; with no meta field of this name, the field keeps what the setter assigned.
        BaseAbstractField field = getMetaField(fieldName);
        if (field == null) {
            return false;
        }

        // The switch compares names case-sensitively, unlike getStrValueByFieldName, so "payerinn"
        // matches no case. Casts must fit the meta value: null passes into the boxed fields nds,
        // ndsPercent, ndsCalculationType and payUntil, but throws for primitive targets such as
        // accepted, acceptType, checkedFraud, amount, dateTimeAccept and paymentType, and for
        // fixInfo.
        switch (fieldName) {
            case "Accepted":
                accepted = (Integer) field.getValue();
                break;
            case "PaymentUrgent":
                paymentUrgent = (String) field.getValue();
                break;
            case "NDSSystemName":
                ndsSystemName = (String) field.getValue();
                break;
            case "CodeUIP":
                codeUip = (String) field.getValue();
                break;
            case "OrderPayer":
                orderPayer = (String) field.getValue();
                break;
            case "ReceiverAccount":
                receiverAccount = (String) field.getValue();
                break;
            case "NDSPercent":
                ndsPercent = (Double) field.getValue();
                break;
            case "ReceiverPlace":
                receiverPlace = (String) field.getValue();
                break;
            case "IncomeTypeCode":
                incomeTypeCode = (String) field.getValue();
                break;
            case "DocNumParam1":
                docNumParam1 = (String) field.getValue();
                break;
            case "DocNumParam2":
                docNumParam2 = (String) field.getValue();
                break;
            // The inherited templateName is refreshed here too when the superclass returns false
            // for that name.
            case "TemplateName":
                templateName = (String) field.getValue();
                break;
            case "PayerBankName":
                payerBankName = (String) field.getValue();
                break;
            case "PayerBankType":
                payerBankType = (String) field.getValue();
                break;
            case "Receiver":
                receiver = (String) field.getValue();
                break;
            case "OrderReceiverAccount":
                orderReceiverAccount = (String) field.getValue();
                break;
            case "DocDateParam1":
                docDateParam1 = (String) field.getValue();
                break;
            case "DocDateParam2":
                docDateParam2 = (String) field.getValue();
                break;
            case "DocDateParam3":
                docDateParam3 = (String) field.getValue();
                break;
            case "PayTypeParam":
                payTypeParam = (String) field.getValue();
                break;
            case "TaxPeriodParam1":
                taxPeriodParam1 = (String) field.getValue();
                break;
            case "TaxPeriodParam2":
                taxPeriodParam2 = (String) field.getValue();
                break;
            case "TaxPeriodParam3":
                taxPeriodParam3 = (String) field.getValue();
                break;
            case "OperCode":
                operCode = (String) field.getValue();
                break;
            case "OperType":
                operType = (String) field.getValue();
                break;
            case "ReceiverBIC":
                receiverBic = (String) field.getValue();
                break;
            case "ReceiverINN":
                receiverInn = (String) field.getValue();
                break;
            case "ReceiverKPP":
                receiverKpp = (String) field.getValue();
                break;
            case "OrderPayerAccount":
                orderPayerAccount = (String) field.getValue();
                break;
            case "ReceiverBankName":
                receiverBankName = (String) field.getValue();
                break;
            case "ReceiverBankType":
                receiverBankType = (String) field.getValue();
                break;
            case "Reserv23":
                reserv23 = (String) field.getValue();
                break;
            case "NDSCalculationType":
                ndsCalculationType = (Integer) field.getValue();
                break;
            case "FIXINFO":
                // The (int) cast unboxes the meta value and then reboxes it into the Integer
                // field, so a null meta value throws rather than passing through as null.
                fixInfo = (int) field.getValue();
                break;
            case "SendTypeCode":
                sendTypeCode = (String) field.getValue();
                break;
            case "NDS":
                nds = (Double) field.getValue();
                break;
            case "PayerPlaceType":
                payerPlaceType = (String) field.getValue();
                break;
            case "Email":
                email = (String) field.getValue();
                break;
            case "Payer":
                payer = (String) field.getValue();
                break;
            case "Phone":
                phone = (String) field.getValue();
                break;
            case "PaymentType":
                paymentType = (int) field.getValue();
                break;
            case "NDSTemplate":
                ndsTemplate = (String) field.getValue();
                break;
            case "KNFCode":
                knfCode = (String) field.getValue();
                break;
            case "AcceptComment":
                acceptComment = (String) field.getValue();
                break;
            case "PayGrndParam":
                payGrndParam = (String) field.getValue();
                break;
            case "PayerCorrAccount":
                payerCorrAccount = (String) field.getValue();
                break;
            case "DateTimeAccept":
                dateTimeAccept = (long) field.getValue();
                break;
            case "TrafficLightColor":
                trafficLightColor = (String) field.getValue();
                break;
            case "TrafficLightDescription":
                trafficLightDescription = (String) field.getValue();
                break;
            case "PayerAccount":
                payerAccount = (String) field.getValue();
                break;
            case "AcceptType":
                acceptType = (Integer) field.getValue();
                break;
            case "CheckedFraud":
                checkedFraud = (Integer) field.getValue();
                break;
            case "OKATOcode":
                okatoCode = (String) field.getValue();
                break;
            case "PayerPlace":
                payerPlace = (String) field.getValue();
                break;
            case "ReceiverPropertyType":
                receiverPropertyType = (String) field.getValue();
                break;
            case "CBCcode":
                cbcCode = (String) field.getValue();
                break;
            case "SendType":
                sendType = (String) field.getValue();
                break;
            case "PayerPropertyType":
                payerPropertyType = (String) field.getValue();
                break;
            case "Stat1256":
                stat1256 = (String) field.getValue();
                break;
            case "PayUntil":
                payUntil = (Long) field.getValue();
                break;
            case "PayerBIC":
                payerBic = (String) field.getValue();
                break;
            case "PayerINN":
                payerInn = (String) field.getValue();
                break;
            case "PayerKPP":
                payerKpp = (String) field.getValue();
                break;
            case "ReceiverCorrAccount":
                receiverCorrAccount = (String) field.getValue();
                break;
            case "OrderReceiver":
                orderReceiver = (String) field.getValue();
                break;
            case "Amount":
                amount = (Double) field.getValue();
                break;
            case "ReceiverPlaceType":
                receiverPlaceType = (String) field.getValue();
                break;
            case "Ground":
                ground = (String) field.getValue();
                break;
            default:
                // A name that has a meta field but no case here changes nothing in this class.
                break;
        }
        // Поле этого класса обновлено из метаданных, но результат остаётся false
        return false;
    }

    public String getCodeUip() {
        return codeUip;
    }

    public String getReserv23() {
        return reserv23;
    }

    /**
     * Blanked by the copy constructor in pattern mode, together with the other payer details.
     */
    public void setPayerPropertyType(String payerPropertyType) {
        this.payerPropertyType = payerPropertyType;
        setFieldValue("PayerPropertyType", payerPropertyType);
    }

    public long getDateTimeAccept() {
        return dateTimeAccept;
    }

    public String getSendType() {
        return sendType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
        // Boxed to an Integer for setFieldValue, whose (int) cast needs a non-null meta value;
        // getStrValueByFieldName does not answer "PaymentType", and the XML writer reads the
        // paymentType field directly.
        setFieldValue("PaymentType", paymentType);
    }

}
