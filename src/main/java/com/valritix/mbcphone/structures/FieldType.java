/*
 * Lists the input formats a form field can take. fromString maps a text name to a constant without
 * regard to case, and null or any unknown name falls back to STRING.
 */
package com.valritix.mbcphone.structures;

public enum FieldType {
  STRING,
  AMOUNT,
  AMOUNT_HEADER,
  ACCOUNT,
  DATE,
  DIGITS,
  DATETIME,
  DATETIMEMS,
  CHARSDIGITSNOSPACE,
  DOCTYPE,
  DIGITSANDSPACE,
  DATE_MM_YYYY,
  CURRENCY_RATE,
  CARD_HOLDER_NAME,
  ZHKU_DOCUMENT_ID,
  ZHKU_ID,
  ZHKU_ACCOUNT,
  ZHKU_PLACEMENT_ID,
  NO_SEMICOLON,
  LETTERS_SPACE_DASH,
  PHONE,
  EMAIL,
  TAX_DATE,
  LETTERS_DIGITS_SPACE,
  NO_SPACE,
  PASSWORD_TOGGLE;

  /**
   * Null is treated as "" and so gives STRING, and "string" itself also reaches the final else.
   * Some accepted names differ from the constant names: "amountHeader" gives AMOUNT_HEADER and
   * "DigitsAndSpace" gives DIGITSANDSPACE. "AMOUNT_HEADER" gives STRING, because its underscore
   * does not match "amountHeader". Checks run in order, and the first match wins.
   */
  public static FieldType fromString(String value) {
    if (value == null) {
      value = "";
    }
    if (value.equalsIgnoreCase("amount")) {
      return AMOUNT;
    } else if (value.equalsIgnoreCase("amountHeader")) {
      return AMOUNT_HEADER;
    } else if (value.equalsIgnoreCase("account")) {
      return ACCOUNT;
    } else if (value.equalsIgnoreCase("date")) {
      return DATE;
    } else if (value.equalsIgnoreCase("digits")) {
      return DIGITS;
    } else if (value.equalsIgnoreCase("datetime")) {
      return DATETIME;
    } else if (value.equalsIgnoreCase("datetimems")) {
      return DATETIMEMS;
    } else if (value.equalsIgnoreCase("date_mm_yyyy")) {
      return DATE_MM_YYYY;
    } else if (value.equalsIgnoreCase("CharsDigitsNoSpace")) {
      return CHARSDIGITSNOSPACE;
    } else if (value.equalsIgnoreCase("DigitsAndSpace")) {
      return DIGITSANDSPACE;
    } else if (value.equalsIgnoreCase("DocType")) {
      return DOCTYPE;
    } else if (value.equalsIgnoreCase("currency_rate")) {
      return CURRENCY_RATE;
    } else if (value.equalsIgnoreCase("card_holder_name")) {
      return CARD_HOLDER_NAME;
    } else if (value.equalsIgnoreCase("zhku_document_id")) {
      return ZHKU_DOCUMENT_ID;
    } else if (value.equalsIgnoreCase("zhku_id")) {
      return ZHKU_ID;
    } else if (value.equalsIgnoreCase("zhku_account")) {
      return ZHKU_ACCOUNT;
    } else if (value.equalsIgnoreCase("zhku_placement_id")) {
      return ZHKU_PLACEMENT_ID;
    } else if (value.equalsIgnoreCase("no_semicolon")) {
      return NO_SEMICOLON;
    } else if (value.equalsIgnoreCase("letters_space_dash")) {
      return LETTERS_SPACE_DASH;
    } else if (value.equalsIgnoreCase("phone")) {
      return PHONE;
    } else if (value.equalsIgnoreCase("email")) {
      return EMAIL;
    } else if (value.equalsIgnoreCase("tax_date")) {
      return TAX_DATE;
    } else if (value.equalsIgnoreCase("letters_digits_space")) {
      return LETTERS_DIGITS_SPACE;
    } else if (value.equalsIgnoreCase("no_space")) {
      return NO_SPACE;
    } else if (value.equalsIgnoreCase("password_toggle")) {
      return PASSWORD_TOGGLE;
    } else {
      return STRING;
    }

  }
}
