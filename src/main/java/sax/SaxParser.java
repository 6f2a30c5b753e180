package sax;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import javax.xml.parsers.SAXParserFactory;

/**
 * Runs a SAX handler over XML text. The parser is namespace aware, so handlers get local names.
 * Returns false when the text cannot be read or is not well-formed.
 */
public class SaxParser {

    public boolean parse(DefaultHandler handler, InputSource source) {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(source, handler);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
