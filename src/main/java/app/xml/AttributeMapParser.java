/*
 * Builds a map from each "d" element's "type" attribute to its "o" attribute as SAX events arrive;
 * callers read it through getValues after parsing.
 */
package app.xml;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

public class AttributeMapParser extends BaseResponseHandler {
    private Map<String, String> values = new HashMap<>();
    public AttributeMapParser() {
    }

    public Map<String, String> getValues() {
        return values;
    }

    @Override
    public void startElement(String urn, String name, String tag, Attributes attrs) {

        super.startElement(urn, name, tag, attrs);

        if (name.equalsIgnoreCase("d")) {
            String key = attrs.getValue("type");
            // A repeated type keeps only the last value seen.
            values.put(key, attrs.getValue("o"));
        }
    }
 }
