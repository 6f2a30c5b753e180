/*
 * Reads one <s> tag into three values. i is kept as text, v is read with Integer.parseInt, and p
 * is read with ValueParser.parseLocaleInt, falling back to 0.
 */
package app.xml;

import app.account.ValueParser;

import org.xml.sax.Attributes;

public class ServiceHandler extends BaseResponseHandler {

    private String sourceRef;
    private int priority;
    private int numericValue;

    public int getPriority() {
        return priority;
    }

    public String getSourceRef() {
        return sourceRef;
    }

    public int getNumericValue() {
        return numericValue;
    }

    /**
     * Обработка нового тега.
     *
     * @param namespaceURI namespace
     * @param localName    локальное имя тега
     * @param qName        qualified тэг
     * @param atts         список атрибутов
     */
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
        super.startElement(namespaceURI, localName, qName, atts);

        if (localName.equalsIgnoreCase("s")) {
            sourceRef = atts.getValue("i");
            // Integer.parseInt throws NumberFormatException when v is missing or not numeric, and
            // it propagates out of startElement, unlike the fallback used for p.
            numericValue = Integer.parseInt(atts.getValue("v"));
            priority = ValueParser.parseLocaleInt(atts.getValue("p"), 0);
        }
    }
}
