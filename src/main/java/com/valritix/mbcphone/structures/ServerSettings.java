/*
 * Holds server-wide settings and moves them between three forms: loadFromResponse copies a network
 * response, loadFromCursor reads a stored database row, and toContentValues builds the row to
 * store. Flags arrive as the string "1" from the response and as the integer 1 from the database;
 * anything else means false. The response carries no card time, id or push identifiers. On that
 * path those keep their current values and are set only from the cursor or the setters.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;
import android.database.Cursor;

import com.valritix.mbcphone.screen.model.docs.bank.MyBankResponse;

/**
 * Общие настройки сервера
 */
public class ServerSettings extends BaseStructure {

    /**
     * Filled only by loadFromCursor and written back by toContentValues; loadFromResponse leaves
     * it as it is.
     */
    private long cardActualTime = 0;
    private String stat1256PayerInn = "";      //  признак штатного кода PayerINN для вывода поля пояснения статуса для 1256 платежа (вводить через запятую)
    private String nonResidentPrefixes = "";   //  коды нерезидентов (вводить через запятую)
    private String paymentForwardStatuses = "";  //  допустимые статусы при отправке в банк
    private String pushId = "";   // Идентификатор получения PUSH для ПДФО
    private boolean pushOn = false;   // Признак поддержки PUSH для ПДФО
    private boolean trafficLightAllowedAnyWay = false;   // Разрешить отправлять платежи в банк в любом случае(не зависимо от результата фильтрации светофора)
    private int maxFileSizeForRecognize = 0;   // Максимально допустимый размер файла для передачи на распознавание
    private boolean counterpartDataLoadingAllowed = false;   // Разрешить загрузку данных контрагента
    private boolean counterpartLegalAddressRequired = false;   // Требовать обязательное задание юридического адреса контрагента
    private String listMasksAccountsBanksNonResidents = "";  // Маски счетов банков-нерезидентов
    private double amountPaymentNonResidentBank = 0.0;  // Сумма для контроля зачисления на счета банков-нерезидентов
    private String listMasksAccountsIE = "";  // Маски счетов ИП
    private String listMasksAccountsPayerBankCorresp = "";  // Маски счетов банка отправителя
    private String listMasksAccountsBudgetPayments = "";  // Маски приемных счетов получателей бюджетных платежей
    private String listStatusIndicators = "";  // Статусы плательщика
    private String typeAddressJur = "";  // Тип адреса (кода) типа ЮЛ, для отслеживания ввода адреса получателя
    private String typeAddressIE = "";  // Тип адреса (кода) типа ИП, для отслеживания ввода адреса получателя
    private int groundMaxLength = 0;  // Максимальная длина поля Ground (Назначение платежа)
    private String pcPushId = "";   // Идентификатор получения PUSH для ПДЧ
    private String chatPushId = "";   // Идентификатор получения PUSH для Чата



    /**
     * Overwrites every setting the response carries, including with null strings if the response
     * has them. cardActualTime, pushId, pcPushId, chatPushId and id are not touched, so calling
     * this on an object already loaded from the cursor keeps those values.
     */
    public void loadFromResponse(MyBankResponse.ServerSettings src) {
        stat1256PayerInn = src.stat1256ForPayerINN;
        nonResidentPrefixes = src.nonResidentsPrefixes;
        paymentForwardStatuses = src.paymentForwardStatuses;

        // Comparing from the constant side keeps a null value from throwing: "1" gives true, while
        // "0", "true" or null give false.
        pushOn = "1".equals(src.pushOn);
        trafficLightAllowedAnyWay = "1".equals(src.trafficLightAllowedAnyWay);
        maxFileSizeForRecognize = src.maxFileSizeForRecognize;
        counterpartDataLoadingAllowed = "1".equals(src.counterpartDataLoadingAllowed);
        counterpartLegalAddressRequired = "1".equals(src.counterpartLegalAddressRequired);
        listMasksAccountsBanksNonResidents = src.listMasksAccountsBanksNonResidents;
        amountPaymentNonResidentBank = src.amountPaymentNonResidentBank;
        listMasksAccountsIE = src.listMasksAccountsIE;
        listMasksAccountsPayerBankCorresp = src.listMasksAccountsPayerBankCorresp;
        listMasksAccountsBudgetPayments = src.listMasksAccountsBudgetPayments;
        listStatusIndicators = src.listStatusIndicators;
        typeAddressJur = src.typeAddressJur;
        typeAddressIE = src.typeAddressIE;
        groundMaxLength = src.groundMaxLength;
    }

    /**
     * Every listed column must be present, because getColumnIndex returns -1 for a missing name
     * and the getter then fails. Integer flags count as true only when equal to 1, so 2 or -1 read
     * as false.
     */
    public void loadFromCursor(Cursor c) {
        // id is the inherited field; toContentValues does not write it back.
        id = c.getInt(c.getColumnIndex("ID"));
        cardActualTime = c.getInt(c.getColumnIndex("BankBusinessCardActualTime"));
        stat1256PayerInn = c.getString(c.getColumnIndex("Stat1256ForPayerINN"));
        nonResidentPrefixes = c.getString(c.getColumnIndex("NonResidentPrefixes"));
        paymentForwardStatuses = c.getString(c.getColumnIndex("PaymentForwardStatuses"));
        pushId = c.getString(c.getColumnIndex("PushId"));
        pushOn = c.getInt(c.getColumnIndex("PushOn"))==1;
        trafficLightAllowedAnyWay = c.getInt(c.getColumnIndex("TrafficLightAllowedAnyWay")) == 1;
        maxFileSizeForRecognize = c.getInt(c.getColumnIndex("MaxFileSizeForRecognize"));
        counterpartDataLoadingAllowed = c.getInt(c.getColumnIndex("CounterpartDataLoadingAllowed")) == 1;
        counterpartLegalAddressRequired = c.getInt(c.getColumnIndex("CounterpartLegalAddressRequired"))==1;
        listMasksAccountsBanksNonResidents = c.getString(c.getColumnIndex("ListMasksAccountsBanksNonResidents"));
        amountPaymentNonResidentBank = c.getDouble(c.getColumnIndex("AmountPaymentNonResidentBank"));
        listMasksAccountsIE = c.getString(c.getColumnIndex("ListMasksAccountsIE"));
        listMasksAccountsPayerBankCorresp = c.getString(c.getColumnIndex("ListMasksAccountsPayerBankCorresp"));
        listMasksAccountsBudgetPayments = c.getString(c.getColumnIndex("ListMasksAccountsBudgetPayments"));
        listStatusIndicators = c.getString(c.getColumnIndex("ListStatusIndicators"));
        typeAddressJur = c.getString(c.getColumnIndex("TypeAddressJur"));
        typeAddressIE = c.getString(c.getColumnIndex("TypeAddressIE"));
        groundMaxLength = c.getInt(c.getColumnIndex("GroundMaxLength"));
        pcPushId = c.getString(c.getColumnIndex("PCPushId"));
        chatPushId = c.getString(c.getColumnIndex("ChatPushId"));

    }

    public double getAmountPaymentNonResidentBank() {
        return amountPaymentNonResidentBank;
    }

    /**
     * Stays 0 until a cursor load, since the response path never sets it.
     */
    public long getCardActualTime() {
        return cardActualTime;
    }

    public String getChatPushId() {
        return chatPushId;
    }

    public int getGroundMaxLength() {
        return groundMaxLength;
    }

    public String getListMasksAccountsBanksNonResidents() {
        return listMasksAccountsBanksNonResidents;
    }

    public String getListMasksAccountsBudgetPayments() {
        return listMasksAccountsBudgetPayments;
    }

    public String getListMasksAccountsIE() {
        return listMasksAccountsIE;
    }

    public String getListMasksAccountsPayerBankCorresp() {
        return listMasksAccountsPayerBankCorresp;
    }

    public String getListStatusIndicators() {
        return listStatusIndicators;
    }

    public int getMaxFileSizeForRecognize() {
        return maxFileSizeForRecognize;
    }

    public String getNonResidentPrefixes() {
        return nonResidentPrefixes;
    }

    public String getPcPushId() {
        return pcPushId;
    }

    public String getPaymentForwardStatuses() {
        return paymentForwardStatuses;
    }

    /**
     * "" until loadFromCursor or setPushId supplies a value. After a cursor load of a NULL column
     * it is null, because Cursor.getString returns null there.
     */
    public String getPushId() {
        return pushId;
    }

    public String getStat1256PayerInn() {
        return stat1256PayerInn;
    }

    public String getTypeAddressIE() {
        return typeAddressIE;
    }

    public String getTypeAddressJur() {
        return typeAddressJur;
    }

    public boolean isCounterpartDataLoadingAllowed() {
        return counterpartDataLoadingAllowed;
    }

    public boolean isCounterpartLegalAddressRequired() {
        return counterpartLegalAddressRequired;
    }

    /**
     * Reflects whichever of loadFromResponse, loadFromCursor or setPushOn ran last.
     */
    public boolean isPushOn() {
        return pushOn;
    }

    public boolean isTrafficLightAllowedAnyWay() {
        return trafficLightAllowedAnyWay;
    }

    public void setChatPushId(String chatPushId) {
        this.chatPushId = chatPushId;
    }

    public void setPcPushId(String pcPushId) {
        this.pcPushId = pcPushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    /**
     * Reaches storage only through a later toContentValues call, which copies pushOn into the
     * PushOn column.
     */
    public void setPushOn(boolean pushOn) {
        this.pushOn = pushOn;
    }

    /**
     * Adds every column except ID to the inherited values object and returns that same object, so
     * entries already in it stay unless overwritten. Booleans are put as Boolean values, while
     * loadFromCursor reads the same columns as integers compared with 1.
     */
    @Override
    public ContentValues toContentValues() {
        values.put("BankBusinessCardActualTime", getCardActualTime());
        values.put("Stat1256ForPayerINN", getStat1256PayerInn());
        values.put("NonResidentPrefixes", nonResidentPrefixes);
        values.put("PaymentForwardStatuses", getPaymentForwardStatuses());
        values.put("PushId", pushId);
        values.put("PushOn", pushOn);
        values.put("TrafficLightAllowedAnyWay", trafficLightAllowedAnyWay);
        values.put("MaxFileSizeForRecognize", maxFileSizeForRecognize);
        values.put("CounterpartDataLoadingAllowed", counterpartDataLoadingAllowed);
        values.put("CounterpartLegalAddressRequired", counterpartLegalAddressRequired);
        values.put("ListMasksAccountsBanksNonResidents", listMasksAccountsBanksNonResidents);
        values.put("AmountPaymentNonResidentBank", amountPaymentNonResidentBank);
        values.put("ListMasksAccountsIE", listMasksAccountsIE);
        values.put("ListMasksAccountsPayerBankCorresp", listMasksAccountsPayerBankCorresp);
        values.put("ListMasksAccountsBudgetPayments", listMasksAccountsBudgetPayments);
        values.put("ListStatusIndicators", listStatusIndicators);
        values.put("TypeAddressJur", typeAddressJur);
        values.put("TypeAddressIE", typeAddressIE);
        values.put("GroundMaxLength", groundMaxLength);
        values.put("PCPushId", pcPushId);
        values.put("ChatPushId", chatPushId);
        // The returned object is the instance's own values field, not a copy, so a caller's
        // changes to it carry into this instance's next call.
        return values;
    }
}
