/*
 * Gathers security data from a SAX response: a field description from "F", a crypto flag and text
 * from "C", and verification values from "D". It also reads confirmation keys from "K", a
 * signature value from "S", and validation notices from "errorList" and "error". startElement
 * reads attributes and resets the per-element holders; endElement takes the accumulated textBuffer
 * when "C" or "D" closes. Verification values are collected only when requestContext is
 * "verifysign", and loadRequest must run first for that list to exist. Element names are matched
 * ignoring case, and the getters expose the results once parsing ends.
 */
package app.xml;

import android.text.TextUtils;

import com.valritix.mbcphone.structures.ConfirmationMethod;
import com.valritix.mbcphone.structures.CryptoKeyInfo;
import com.valritix.mbcphone.structures.MessageGroups;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.xml.sax.Attributes;

import app.account.ValueParser;

/**
 * Парсинг информации о безопасности
 */
public class SecurityInfoParser extends BaseResponseHandler {
    /**
     * Stays null until an errorList element starts; error elements are recorded only after that.
     */
    protected MessageGroups validationErrors;
    protected String fieldId;
    protected String fieldName;
    /**
     * Keeps its previous value when an F element has no s attribute.
     */
    protected int fieldSize;
    private String fieldDesc = "";
    private String cValue = "";
    private String dValue = "";
    /**
     * Created only by loadRequest for the verifysign context; in any other context the getter
     * returns null.
     */
    private List<String> verifyValues;
    private String signValue;
    /**
     * Grows by one entry per K element and is not cleared by this class.
     */
    private List<CryptoKeyInfo> keys = new ArrayList<CryptoKeyInfo>();
    private boolean cryptoEnabled = false;

    public String getCValue() {
        return cValue;
    }

    @Override
    public void endElement( String uri, String localName, String qName) {
        super.endElement(uri, localName, qName);

        if(localName.equalsIgnoreCase("C")){
            cValue = textBuffer.toString();
        }else if(localName.equalsIgnoreCase("D")){
            dValue = textBuffer.toString();
            // Only verifysign requests collect D text, and the add relies on loadRequest having
            // created the list for that same context.
            if(requestContext.equals("verifysign")) {
                verifyValues.add(dValue);
            }
        }
    }

    @Override
    public void loadRequest(Properties properties) {
        super.loadRequest(properties);
        if(requestContext.equals("verifysign")) {
            verifyValues = new ArrayList<String>();
        }
    }

    public String getFieldDesc() {
        return fieldDesc;
    }

    /**
     * Ключи электронной подписи
     */
    public List<CryptoKeyInfo> getKeys() {
        return keys;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getFieldSize() {
        return fieldSize;
    }

    public String getSignValue() {
        return signValue;
    }

    public MessageGroups getValidationErrors() {
        return validationErrors;
    }

    public List<String> getVerifyValues() {
        return verifyValues;
    }

    public boolean isCryptoEnabled() {
        return cryptoEnabled;
    }

    @Override
    public void startElement( String uri, String localName, String qName, Attributes attributes) {
        super.startElement(uri, localName, qName, attributes);
        if(localName.equalsIgnoreCase("F")){
            if(attributes.getIndex("s") != -1) {
                // An s value that ValueParser cannot parse stores Integer.MIN_VALUE, which no real
                // size uses; a missing s leaves fieldSize untouched.
                fieldSize = ValueParser.parseLocaleInt(attributes.getValue("s"), Integer.MIN_VALUE);
            }
            fieldName = attributes.getValue("n");
            fieldId = attributes.getValue("i");
            fieldDesc = attributes.getValue("d");
        }else if(localName.equalsIgnoreCase("C")){
            // True only when ce is exactly "1"; an absent ce or any other value gives false.
            cryptoEnabled = "1".equals(attributes.getValue("ce"));
            cValue = "";
        }else if(localName.equalsIgnoreCase("D")){
            dValue = "";
        }else    if(localName.equalsIgnoreCase("K")){
            CryptoKeyInfo key = new CryptoKeyInfo();
            key.setAlias(attributes.getValue("u"));
            key.setLabel(attributes.getValue("p"));
            // Falls back to -1 when ValueParser cannot read n as an int.
            key.setKeySize( ValueParser.parseLocaleInt(attributes.getValue("n"), -1));
            String keyType = attributes.getValue("t");
            //если тип не указан, считаем СМС
            if(keyType == null || keyType.equals("")){
                keyType = "1";
            }
            // A t other than "1", "3" or "4" leaves type null, so the key keeps whatever key type
            // a new CryptoKeyInfo starts with.
            ConfirmationMethod type = null;
            switch (keyType){
                case "1":
                    type = ConfirmationMethod.SMS;
                    break;
                case "3":
                    type = ConfirmationMethod.E_TOKEN;
                    break;
                case "4":
                    type = ConfirmationMethod.PAY_CONTROL;
                    // Only PAY_CONTROL keys take a description, read from attribute k.
                    key.setDescription(attributes.getValue("k"));
                    break;
            }
            if (type != null) {
                key.setKeyType(type);
            }
            keys.add(key);
        } else if(localName.equalsIgnoreCase("S")) {
            // signValue changes only when v is present, so an S without v keeps the earlier value.
            if(attributes.getIndex("v") != -1) {
                signValue = attributes.getValue("v");
            }
        } else if(localName.equalsIgnoreCase("errorList")) {
            validationErrors = new MessageGroups();
        }
        else if(localName.equalsIgnoreCase("error")) {
            String message = attributes.getValue("message");
            // An error that arrives before any errorList, or that has an empty message, is
            // dropped.
            if(validationErrors != null && !TextUtils.isEmpty(message)) {
                MessageGroups.Notice.Severity type = MessageGroups.Notice.parseSeverity(attributes.getValue("type"));
                String field = attributes.getValue("field");
                MessageGroups.Notice notice = new MessageGroups.Notice(message, type, field);
                validationErrors.add(notice);
            }
        }

    }
}
