/*
 * Constant strings naming document kinds. The values do not always match the constant names:
 * EXCHANGE_RATES_DOCUMENT is "currency", VERSION is "versionsinfo", and only NEWS is capitalized.
 */
package com.valritix.mbcphone.screen.model;

public class DocumentName {
    public static final String NEWS = "News";
    public static final String ACCESS = "access";
    public static final String EXCHANGE_RATES_DOCUMENT = "currency";
    public static final String ATM = "atm";
    public static final String BANK = "bank";
    public static final String VERSION = "versionsinfo";
    public static final String DEPARTMENT = "department";
    public static final String FILTER = "filter";

    public static final String ACCOUNT = "account";
    public static final String PIN = "pin";
}
