/*
 * Builds one PayGrndParam for each "r" element of a SAX stream and passes it to addItem, mapping
 * the single-letter attributes a, s, d, f, g and h to its setters. Text content goes through the
 * superclass and is also appended to textBuffer. textBuffer is replaced at every element start, so
 * it holds only the text since the latest start tag. An exception thrown while building or adding
 * a parameter is swallowed and parsing continues.
 */
package app.xml;

import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.PayGrndParam;

import org.xml.sax.Attributes;

/**
 * Парсинг дополнительных параметров основания платежа
 */
public class PayGrndParamParser extends BaseParser {

    public PayGrndParamParser(ClientProfile clientProfile) {
        super(clientProfile);
    }

    @Override
    public void characters(char[] chars, int start, int length) {
        super.characters(chars, start, length);
        textBuffer.append(chars,start,length);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes){
        super.startElement(uri, localName, qName, attributes);
        // A fresh buffer per element keeps the text of an earlier element from leaking into the
        // next one.
        textBuffer = new StringBuilder();
        try {
            if (localName.equalsIgnoreCase("r")) {
                PayGrndParam param = new PayGrndParam();
                // Attributes are matched by local name, ignoring case; any attribute other than
                // the six listed is skipped.
                int length = attributes.getLength();
                for (int i = 0; i < length; i++) {
                    String name = attributes.getLocalName(i);
                    String value = attributes.getValue(i);
                    if (name.equalsIgnoreCase("a")) {
                        param.setBankRecordId(value);
                    } else if (name.equalsIgnoreCase("s")) {
                        param.setDocDateParamNullText(value);
                    } else if (name.equalsIgnoreCase("d")) {
                        param.setDocNumParamNullText(value);
                    } else if (name.equalsIgnoreCase("f")) {
                        param.setPayGrndComment(value);
                    } else if (name.equalsIgnoreCase("g")) {
                        param.setPayGrndParam(value);
                    } else if (name.equalsIgnoreCase("h")) {
                        param.setTaxPeriodDataTypeText(value);
                    }
                }
                // The parameter is added only after every attribute has been read, so an exception
                // in the loop means this row is never added.
                addItem(param);
            }
        } catch (Exception ignore) {
        }
    }
}
