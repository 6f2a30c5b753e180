/*
 * Builds a list of RestrictionItem objects from "r" elements and reads a flag from the "l"
 * attribute of a "p" element. Each known short attribute name is mapped to a named field set
 * through setFieldValue. Text fields are copied as strings, while amounts and dates pass through
 * ValueParser's asDouble and asLong. Element and attribute names match case-insensitively, and the
 * list and the flag are read through the getters after parsing.
 */
package app.xml;

import com.valritix.mbcphone.structures.RestrictionItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

import app.account.ValueParser;

public class RestrictionListHandler extends BaseResponseHandler {
    /**
     * True only when "l" equals "1" on the latest "p" that carries it; stays false if no such
     * attribute appears.
     */
    private boolean flagged;
    private RestrictionItem current;
    /**
     * Created with the handler and only ever appended to, so it is never null and holds the
     * records from every "r" in the stream.
     */
    private List<RestrictionItem> restrictions = new ArrayList<>();

    public boolean isFlagged() {
        return flagged;
    }

    public List<RestrictionItem> getRestrictions() {
        return restrictions;
    }

    @Override
    public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes atts) {
        super.startElement(namespaceURI, localName, qName, atts);
        try {
            // Each "p" element reassigns the flag only if it carries an "l" attribute.
            if (localName.equalsIgnoreCase("p")) {
                for (int i = 0; i < atts.getLength(); i++) {
                    switch (atts.getLocalName(i).toLowerCase()) {
                        case "l":
                            flagged = "1".equals(atts.getValue(i));
                            break;
                    }
                }
            } else if (localName.equalsIgnoreCase("r")) {
                // A fresh item for each "r"; after parsing, the field still points at the last
                // one.
                current = new RestrictionItem();
                for (int i = 0; i < atts.getLength(); i++) {
                    String value;
                    switch (atts.getLocalName(i).toLowerCase()) {
                        case "i":
                            current.setFieldValue("BankRecordID", atts.getValue(i));
                            break;
                        case "rt":
                            current.setFieldValue("RestrictionType", atts.getValue(i));
                            break;
                        case "as":
                            current.setFieldValue("RestrictionActionStatus", atts.getValue(i));
                            break;
                        case "a":
                            current.setFieldValue("RestrictionAccount", atts.getValue(i));
                            break;
                        case "rn":
                            current.setFieldValue("RestrictionCreditorName", atts.getValue(i));
                            break;
                        case "sac":
                            value = atts.getValue(i);
                            // The amounts "sac" and "sa" go through asDouble with 0.0 passed as
                            // the fallback.
                            current.setFieldValue("RestrictionAmountAccCurrency", ValueParser.asDouble(value, 0.0));
                            break;
                        case "sa":
                            value = atts.getValue(i);
                            current.setFieldValue("RestrictionAmount", ValueParser.asDouble(value, 0.0));
                            break;
                        case "dd":
                            value = atts.getValue(i);
                            // The date attributes go through asLong with a null fallback, so
                            // unlike the amounts they get no numeric default.
                            current.setFieldValue("RestrictionDate", ValueParser.asLong(value, null));
                            break;
                        case "asd":
                            value = atts.getValue(i);
                            current.setFieldValue("RestrictionDateInstall", ValueParser.asLong(value, null));
                            break;
                        case "sic":
                            current.setFieldValue("RestrictionAccCurrCode", atts.getValue(i));
                            break;
                        case "g":
                            current.setFieldValue("RestrictionGround", atts.getValue(i));
                            break;
                        case "ad":
                            value = atts.getValue(i);
                            current.setFieldValue("RestrictionDateReceiptToBank", ValueParser.asLong(value, null));
                            break;
                        case "dn":
                            current.setFieldValue("RestrictionNumber", atts.getValue(i));
                            break;
                        case "dnc":
                            current.setFieldValue("RestrictionCancellationDecisionNumber", atts.getValue(i));
                            break;
                        case "dsd":
                            value = atts.getValue(i);
                            current.setFieldValue("RestrictionReleaseDate", ValueParser.asLong(value, null));
                            break;
                        case "swa":
                            // Stored as the raw string, without the numeric conversion used for
                            // "sac" and "sa".
                            current.setFieldValue("RestrictionLimitAmountAllFunds", atts.getValue(i));
                            break;
                        case "ron":
                            current.setFieldValue("RestrictionOrganizationName", atts.getValue(i));
                            break;
                        case "o":
                            // "o" maps to OrganizationID, which has no "Restriction" prefix like
                            // the other keys.
                            current.setFieldValue("OrganizationID", atts.getValue(i));
                            break;
                    }
                }
                // Runs only after the whole attribute loop; if a setter or a conversion throws,
                // the catch skips this add, so the partly filled item is not listed, although
                // current still refers to it.
                restrictions.add(current);
            }
        } catch (Exception e) {
            // На ошибки парсинга не реагируем
        }

    }
}
