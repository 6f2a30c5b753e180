package app.xml;

import org.xml.sax.Attributes;

public class TypedTextHandler extends BaseResponseHandler {

    private String type;
    private String resultText;

    /**
     * Event handler end element.
     *
     * @param uri       namespace
     * @param localName локальное имя тега
     * @param qName     qualified тэг
     */
    @Override public void endElement(String uri, String localName, String qName) {
        super.endElement(uri, localName, qName);
        // The closing tag is matched ignoring case. The type is read in startElement only from a
        // lowercase "a".
        if (localName.equalsIgnoreCase("A")) {
            // The base handler replaces textBuffer on every opening tag, so this is the text after
            // the last opening tag only. For <A>ab<x/>cd</A> that is "cd". Text of zero or one
            // character keeps the earlier result.
            if (textBuffer.length() > 1) {
                resultText = textBuffer.toString();
            }
        }
    }

    public String getResultText() {
        return resultText;
    }

    public String getType() {
        return type;
    }

    /**
     * Event handler start element.
     *
     * @param namespaceURI namespace
     * @param localName    локальное имя тега
     * @param qName        qualified тэг
     * @param atts         список атрибутов
     */
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
        super.startElement(namespaceURI, localName, qName, atts);
        // Exact lowercase match. The type is null when the attribute is absent.
        if (localName.equals("a")) {
            type = atts.getValue("type");
        }
    }
}
