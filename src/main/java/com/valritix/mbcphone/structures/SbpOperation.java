/*
 * Carries one fast-payment operation as plain fields for screens and passes it between Android
 * components as a Parcelable. writeToParcel and the parcel constructor move every field in one
 * fixed order, and the two nullable Long times travel with a presence byte. Many setters and
 * getters under other names share storage with the basic ones: setKind writes chatId, setNumber
 * writes amountText and setMessage writes paymentId. Writing under one name therefore changes what
 * every getter of that field returns. Nothing is validated; values are stored as given.
 */
package com.valritix.mbcphone.structures;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Объект операции для отображения экрана взаимодействия с операцией СБП
 */
public class SbpOperation implements Parcelable {

    /**
     * Every String starts as "" and every double as 0, so a fresh object returns no nulls from its
     * String getters. After a parcel round trip, a field that was written as null comes back null.
     */
    private String operationId = "";    // Идентификатор операции
    private String payerName = "";      // ФИО плательщика
    private double amount = 0;          // Сумма операции
    private String purposeCode = "";    // Код назначения платежа
    private String receiverId = "";     // Идентификатор получателя
    private String receiverName = "";    // ФИО получателя
    private String receiverAccount = "";    // Счет получателя
    private String receiverBic = "";    // БИК получателя
    private String payerAccount = "";   // Счет плательщика
    private String payerBic = "";       // БИК плательщика
    /**
     * Nullable, unlike the other numbers. getTimestamp and getDate both return it and may return
     * null.
     */
    private Long timestamp = null;           // Дата и время операции
    private String status = "";         // Текущее состояние операции
    private String pbcCode = "";      // Назначение платежа
    private String paymentId = "";      // Идентификатор операции СБП
    private String inn = "";            // ИНН плательщика
    private String bankName = "";       // Наименование банка
    private String bankId = "";         // Идентификатор банка
    private String bankNumber = "";     // Номер счета банка
    private String pushId = "";         // push-ИД для платежа
    /**
     * Shared with setKind and getOperationType, which read and write this same field.
     */
    private String chatId = "";         // chat-ИД
    private String operationDate = "";   // Дата платежа
    private String operationTime = "";     // Время платежа
    private String cardNumber = "";     // Номер карты
    private String cardType = "";      // Тип карты (МИР, Visa и т.д.)
    private String qrCode = "";        // QR-код
    private String senderRef = "";      // Собственный идентификатор операции клиента
    private String receiverRef = "";    // Идентификатор получателя
    private String amountText = "";     // Сумма операции в строковом формате
    private String operationStatus = "";    // Текущий статус операции
    /**
     * Nullable like timestamp and parceled with the same presence byte.
     */
    private Long creationTime = null; // Дата и время создания операции
    private String errorCode = "";      // Код ошибки (СБП)
    private String errorText = "";      // Текст ошибки (СБП)
    private String transactionId = "";  // ИД транзакции
    private String transactionStatus = "";  // Статус транзакции
    private String feeText = "";        // Размер комиссии в виде строки
    /**
     * Also returned by getRefundableAmount, so setFee sets the amount that can still be refunded.
     */
    private double fee = 0;             // Размер комиссии
    private String receiverNameInt = "";  // Получатель - имя для поиска
    private String purposeText = "";       // Назначение платежа
    private String receiverBank = "";   // Наименование банка получателя
    private String payerBankName = "";  // Наименование банка плательщика

    private String extraInfo = "";      // Дополнительная информация об операции
    private String surname = "";        // Фамилия плательщика
    private String account = "";        // Счёт зачисления
    private String middleName = "";     // Отчество плательщика
    private String currencyCode = "";   // Код валюты операции
    private String currencySymbol = ""; // Символ валюты
    private String isoCode = "";        // ISO-код валюты
    private String dateText = "";       // Дата операции строкой
    private String tspAddress = "";     // Адрес ТСП
    private String merchantId = "";     // Идентификатор ТСП в СБП
    private String qrName = "";         // Наименование QR-кода
    private String bankType = "";       // Тип банка
    private String accountId = "";      // Идентификатор счёта
    private String typeCode = "";       // Код типа операции
    private String branchId = "";       // Идентификатор подразделения
    private String registrationNumber = ""; // Регистрационный номер

    public SbpOperation() {
    }


    public String getAmountText() {
        return amountText;
    }

    /**
     * Also written by setState, so this returns whichever of the two setters ran last.
     */
    public String getOperationStatus() {
        return operationStatus;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * May hold the value stored by setFlag, which writes this same field.
     */
    public String getFeeText() {
        return feeText;
    }

    /**
     * Used by Android to rebuild objects from a Parcel. newArray only allocates an array of nulls
     * of the given size.
     */
    public static final Parcelable.Creator<SbpOperation> CREATOR = new Parcelable.Creator<SbpOperation>() {
        @Override
        public SbpOperation createFromParcel(Parcel source) {
            return new SbpOperation(source);
        }

        @Override
        public SbpOperation[] newArray(int size) {
            return new SbpOperation[size];
        }
    };

    /**
     * Constructor to use when re-constructing object from a parcel
     *
     * @param source a parcel from which to read this object
     */
    protected SbpOperation(Parcel source) {

        // Reads must follow writeToParcel exactly, field by field and type by type. Inserting,
        // removing or reordering on one side only shifts every later value and corrupts the
        // object, so new fields go at the same position on both sides.
        operationId = source.readString();
        payerName = source.readString();
        amount = source.readDouble();
        purposeCode = source.readString();
        receiverId = source.readString();
        receiverName = source.readString();
        receiverAccount = source.readString();
        receiverBic = source.readString();
        payerAccount = source.readString();
        payerBic = source.readString();
        // A 0 byte means the time was null and no long follows; any other byte means a long
        // follows. For example, the bytes 1 then 1500 give timestamp 1500.
        byte test = source.readByte();
        if (test == 0) {
            timestamp = null;
        } else {
            timestamp = source.readLong();
        }

        status = source.readString();
        pbcCode = source.readString();
        paymentId = source.readString();
        inn = source.readString();
        bankName = source.readString();
        bankId = source.readString();
        bankNumber = source.readString();
        pushId = source.readString();
        chatId = source.readString();
        operationDate = source.readString();
        operationTime = source.readString();
        cardNumber = source.readString();
        cardType = source.readString();
        qrCode = source.readString();
        senderRef = source.readString();
        receiverRef = source.readString();
        amountText = source.readString();
        operationStatus = source.readString();

        // Same marker scheme as timestamp, reusing the test variable.
        test = source.readByte();
        if (test == 0) {
            creationTime = null;
        } else {
            creationTime = source.readLong();
        }

        errorCode = source.readString();
        errorText = source.readString();
        transactionId = source.readString();
        transactionStatus = source.readString();
        feeText = source.readString();
        // Doubles are written raw, with no marker, since they cannot be null.
        fee = source.readDouble();
        receiverNameInt = source.readString();
        purposeText = source.readString();
        receiverBank = source.readString();
        payerBankName = source.readString();
        // The block from extraInfo to registrationNumber is read last, in the same order it is
        // written last.
        extraInfo = source.readString();
        surname = source.readString();
        account = source.readString();
        middleName = source.readString();
        currencyCode = source.readString();
        currencySymbol = source.readString();
        isoCode = source.readString();
        dateText = source.readString();
        tspAddress = source.readString();
        merchantId = source.readString();
        qrName = source.readString();
        bankType = source.readString();
        accountId = source.readString();
        typeCode = source.readString();
        branchId = source.readString();
        registrationNumber = source.readString();
    }

    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }

    public void setPayerName(String payerName) {
        this.payerName = payerName;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public void setPurposeText(String purposeText) {
        this.purposeText = purposeText;
    }

    public void setReceiverNameInt(String receiverNameInt) {
        this.receiverNameInt = receiverNameInt;
    }

    public void setReceiverBank(String receiverBank) {
        this.receiverBank = receiverBank;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public void setReceiverAccount(String receiverAccount) {
        this.receiverAccount = receiverAccount;
    }

    public void setReceiverBic(String receiverBic) {
        this.receiverBic = receiverBic;
    }

    public void setPayerAccount(String payerAccount) {
        this.payerAccount = payerAccount;
    }

    public void setPayerBic(String payerBic) {
        this.payerBic = payerBic;
    }

    /**
     * Null is allowed and survives a parcel round trip through the presence byte.
     */
    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPbcCode(String pbcCode) {
        this.pbcCode = pbcCode;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public void setInn(String inn) {
        this.inn = inn;
    }

    public void setPayerBankName(String payerBankName) {
        this.payerBankName = payerBankName;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public void setBankNumber(String bankNumber) {
        this.bankNumber = bankNumber;
    }

    public String getOperationId() {
        return operationId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public double getAmount() {
        return amount;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getPurposeText() {
        return purposeText;
    }

    public void setOperationDate(String operationDate) {
        this.operationDate = operationDate;
    }

    public String getReceiverNameInt() {
        return receiverNameInt;
    }

    public void setOperationTime(String operationTime) {
        this.operationTime = operationTime;
    }

    public String getReceiverBank() {
        return receiverBank;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getReceiverAccount() {
        return receiverAccount;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getPayerAccount() {
        return payerAccount;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getPayerBic() {
        return payerBic;
    }

    public void setSenderRef(String senderRef) {
        this.senderRef = senderRef;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setReceiverRef(String receiverRef) {
        this.receiverRef = receiverRef;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setAmountText(String amountText) {
        this.amountText = amountText;
    }

    public String getPayerBankName() {
        return payerBankName;
    }

    public void setOperationStatus(String operationStatus) {
        this.operationStatus = operationStatus;
    }

    public double getFee() {
        return fee;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getBankName() {
        return bankName;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public String getBankId() {
        return bankId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getBankNumber() {
        return bankNumber;
    }

    public void setTransactionStatus(String transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public String getPushId() {
        return pushId;
    }

    public void setFeeText(String feeText) {
        this.feeText = feeText;
    }

    public String getChatId() {
        return chatId;
    }

    public String getOperationDate() {
        return operationDate;
    }

    public String getOperationTime() {
        return operationTime;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardType() {
        return cardType;
    }

    /**
     * 0 means the parcel holds no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getSenderRef() {
        return senderRef;
    }

    public String getReceiverRef() {
        return receiverRef;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order of writes here is the layout the parcel constructor reads. writeString accepts
        // null, and the constructor then reads null back for that field.
        parcel.writeString(this.operationId);
        parcel.writeString(this.payerName);
        parcel.writeDouble(amount);
        parcel.writeString(purposeCode);
        parcel.writeString(receiverId);
        parcel.writeString(receiverName);
        parcel.writeString(receiverAccount);
        parcel.writeString(receiverBic);
        parcel.writeString(payerAccount);
        parcel.writeString(payerBic);

        // Null writes only the 0 byte; a value writes 1 and then the long, so a reader must check
        // the byte before reading a long. Unboxing happens only in the non-null branch, so a null
        // never throws here.
        if (timestamp == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(timestamp);
        }


        parcel.writeString(status);
        parcel.writeString(pbcCode);
        parcel.writeString(paymentId);
        parcel.writeString(inn);
        parcel.writeString(bankName);
        parcel.writeString(bankId);
        parcel.writeString(bankNumber);
        parcel.writeString(pushId);
        parcel.writeString(chatId);
        parcel.writeString(operationDate);
        parcel.writeString(operationTime);
        parcel.writeString(cardNumber);
        parcel.writeString(cardType);
        parcel.writeString(qrCode);
        parcel.writeString(senderRef);
        parcel.writeString(receiverRef);
        parcel.writeString(amountText);
        parcel.writeString(operationStatus);

        // creationTime follows the same rule, placed between operationStatus and errorCode.
        if (creationTime == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(creationTime);
        }

        parcel.writeString(errorCode);
        parcel.writeString(errorText);
        parcel.writeString(transactionId);
        parcel.writeString(transactionStatus);
        parcel.writeString(feeText);
        parcel.writeDouble(fee);
        parcel.writeString(receiverNameInt);
        parcel.writeString(purposeText);
        parcel.writeString(receiverBank);
        parcel.writeString(payerBankName);
        parcel.writeString(extraInfo);
        parcel.writeString(surname);
        parcel.writeString(account);
        parcel.writeString(middleName);
        parcel.writeString(currencyCode);
        parcel.writeString(currencySymbol);
        parcel.writeString(isoCode);
        parcel.writeString(dateText);
        parcel.writeString(tspAddress);
        parcel.writeString(merchantId);
        parcel.writeString(qrName);
        parcel.writeString(bankType);
        parcel.writeString(accountId);
        parcel.writeString(typeCode);
        parcel.writeString(branchId);
        parcel.writeString(registrationNumber);
    }

    // Names the list response (OperationParser) and the screens use for the fields above.

    public void setSurname(String surname) { this.surname = surname; }

    /** Имя плательщика (получателя возврата). */
    public void setName(String name) { this.receiverName = name; }

    /**
     * Returns surname, the field setSurname fills; getPayerFullName puts it first.
     */
    public String getReceiverSurname() { return surname; }

    /**
     * Returns middleName from setMiddleName; it is the last part of getPayerFullName.
     */
    public String getReceiverMiddleName() { return middleName; }

    public void setMiddleName(String middleName) { this.middleName = middleName; }

    /** Фамилия, имя и отчество через пробел, пустые части пропускаются. */
    public String getPayerFullName() {
        StringBuilder sb = new StringBuilder();
        // Order is surname, then receiverName (which setName and setReceiverName both write), then
        // middleName.
        for (String part : new String[]{surname, receiverName, middleName}) {
            // A space is added only before a part that follows an earlier non-empty one, so null
            // or empty parts leave no extra spaces. Surname "A", name "" and middle "C" give "A
            // C", and all three empty give "".
            if (part != null && !part.isEmpty()) sb.append(sb.length() > 0 ? " " : "").append(part);
        }
        return sb.toString();
    }

    public void setCurrencyCode(String currencyCode) { this.currencyCode = currencyCode; }

    public String getCurrencyCode() { return currencyCode; }

    /**
     * Same value as getCurrencyCode.
     */
    public String getCurrency() { return currencyCode; }

    public void setCurrencySymbol(String currencySymbol) { this.currencySymbol = currencySymbol; }

    public void setIsoCode(String isoCode) { this.isoCode = isoCode; }

    public void setDate(String dateText) { this.dateText = dateText; }

    /** Дата и время операции (t). */
    public Long getDate() { return timestamp; }

    public void setTspAddress(String tspAddress) { this.tspAddress = tspAddress; }

    public String getTspAddress() { return tspAddress; }

    public void setMerchantId(String merchantId) { this.merchantId = merchantId; }

    /**
     * getTspSbpId and getMerchantId return the same merchantId field.
     */
    public String getTspSbpId() { return merchantId; }

    public String getMerchantId() { return merchantId; }

    /**
     * Reads registrationNumber, the field setRegistrationNumber fills.
     */
    public String getMerchantRegName() { return registrationNumber; }

    /**
     * qrCode is shared: setQrCode and setQrId overwrite each other, and getQrCode and getQrId
     * return the same value.
     */
    public void setQrId(String qrId) { this.qrCode = qrId; }

    public String getQrId() { return qrCode; }

    public void setQrName(String qrName) { this.qrName = qrName; }

    public String getQrName() { return qrName; }

    public void setBankType(String bankType) { this.bankType = bankType; }

    public void setAccountId(String accountId) { this.accountId = accountId; }

    public void setTypeCode(String typeCode) { this.typeCode = typeCode; }

    public void setBranchId(String branchId) { this.branchId = branchId; }

    public void setRegistrationNumber(String registrationNumber) { this.registrationNumber = registrationNumber; }

    /** Вид операции: "1" зачисление, "2" списание, "3" возврат. */
    public void setKind(String kind) { this.chatId = kind; }

    /**
     * Returns chatId, whatever setKind or setChatId stored last; getChatId gives the same value.
     */
    public String getOperationType() { return chatId; }

    /** Маскированное имя (PAM) контрагента. */
    public void setPam(String pam) { this.operationDate = pam; }

    /**
     * Returns operationDate, which setPam and setOperationDate both write; getOperationDate
     * returns the same field.
     */
    public String getPersonName() { return operationDate; }

    /**
     * bankId is shared by setTspName and setBankId, and read by both getTspName and getBankId.
     */
    public void setTspName(String tspName) { this.bankId = tspName; }

    public String getTspName() { return bankId; }

    /**
     * bankNumber is shared: setMerchantName and setBankNumber both write it, and getTspFullName,
     * getMerchantName and getBankNumber all return it.
     */
    public void setMerchantName(String merchantName) { this.bankNumber = merchantName; }

    public String getTspFullName() { return bankNumber; }

    public String getMerchantName() { return bankNumber; }

    /**
     * feeText is shared with setFeeText, so getFeeText returns whichever value was set last.
     */
    public void setFlag(String flag) { this.feeText = flag; }

    /**
     * Writes operationStatus, shared with setOperationStatus and getOperationStatus. getStatus
     * below reads the separate status field that setStatus fills.
     */
    public void setState(String state) { this.operationStatus = state; }

    public String getStatus() { return status; }

    /** Номер телефона контрагента. */
    public void setNumber(String number) { this.amountText = number; }

    /**
     * getPhoneNumber, getPayerPhoneNumber and getPayerPhone all return amountText, the same field
     * that setAmountText and getAmountText use.
     */
    public String getPhoneNumber() { return amountText; }

    public String getPayerPhoneNumber() { return amountText; }

    public String getPayerPhone() { return amountText; }

    /** Назначение платежа. */
    public void setMessage(String message) { this.paymentId = message; }

    /**
     * getGround and getPurpose return paymentId, shared with setPaymentId and getPaymentId.
     */
    public String getGround() { return paymentId; }

    public String getPurpose() { return paymentId; }

    /**
     * Writes purposeText, shared with setPurposeText and getPurposeText.
     */
    public void setInfo(String info) { this.purposeText = info; }

    /** Счёт зачисления. */
    public void setAccount(String account) { this.account = account; }

    /**
     * Returns account, which is filled by setAccount or a parcel.
     */
    public String getEnrollmentAccount() { return account; }

    /**
     * Writes payerAccount, shared with setPayerAccount and getPayerAccount.
     */
    public void setBankAccount(String bankAccount) { this.payerAccount = bankAccount; }

    /**
     * payerBankName is returned by getPayerBank, getSenderBank, getReceiverBankName and
     * getPayerBankName. Outside parcel restore, it is written only by setPayerBankName.
     */
    public String getPayerBank() { return payerBankName; }

    public String getSenderBank() { return payerBankName; }

    /**
     * payerBic is returned by getPayerBankBic, getReceiverBankBic and getPayerBic. Outside parcel
     * restore, it is written only by setPayerBic.
     */
    public String getPayerBankBic() { return payerBic; }

    /** БИК банка контрагента (bp). */
    public String getReceiverBankBic() { return payerBic; }

    public String getReceiverBankName() { return payerBankName; }

    /**
     * Returns bankType, the field setBankType fills.
     */
    public String getReceiverBankMemberId() { return bankType; }

    /**
     * inn is shared by setPayerInn and setInn, and getReceiverInn returns it.
     */
    public void setPayerInn(String payerInn) { this.inn = payerInn; }

    public String getReceiverInn() { return inn; }

    /** Идентификатор операции СБП. */
    public void setId(String id) { this.transactionId = id; }

    /**
     * Returns transactionId, written by setId or setTransactionId.
     */
    public String getSbpOperationId() { return transactionId; }

    /** Идентификатор исходной операции (для возврата). */
    public void setVOperationId(String vOperationId) { this.operationTime = vOperationId; }

    /** Сумма, которую ещё можно вернуть (pbms). */
    public double getRefundableAmount() { return fee; }
}
