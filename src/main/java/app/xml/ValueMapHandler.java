/*
 * Fills counts into a caller-supplied map of CountedItem lists from a response. Each "d" element
 * selects a list by its "type" attribute, and each nested "c" element sets the count for one
 * status in that list. getMappings returns the same map, so updates land in the caller's objects.
 */
package app.xml;

import app.account.ValueParser;
import app.model.CountedItem;

import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class ValueMapHandler extends BaseResponseHandler {

    private Map<String, List<CountedItem>> mappings;
    private String currentType;

    public ValueMapHandler(Map<String, List<CountedItem>> mappings) {
        this.mappings = mappings;
    }

    /**
     * Only the first item in the list that has the status as a key is updated, even if later items
     * share that key. For example, with type "X" mapped to two items that both hold status 5, "c"
     * with s="5" v="12" sets 12 on the first only. A null map, an unknown type or an empty list
     * leaves everything unchanged.
     */
    private void applyValue(int status, int value) {
        List<CountedItem> indices = mappings != null ? mappings.get(currentType) : null;
        if (indices == null || indices.isEmpty())
            return;
        for (CountedItem item : indices) {
            if (!item.containsKey(status))
                continue;
            item.setCount(status, value);
            return;
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) {
        super.endElement(uri, localName, name);
        if (localName.equalsIgnoreCase("d"))
            currentType = null;
    }

    public Map<String, List<CountedItem>> getMappings() {
        return mappings;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        super.startElement(uri, localName, name, attributes);
        String value;
        if (localName.equalsIgnoreCase("d")) {
            currentType = attributes.getValue("type");
        } else if (localName.equalsIgnoreCase("c")) {
            if (currentType == null)
                return;
            value = attributes.getValue("s");
            // A missing or unreadable status becomes Integer.MIN_VALUE, and a missing or
            // unreadable count becomes 0.
            int status = ValueParser.asInt(value, Integer.MIN_VALUE);

            value = attributes.getValue("v");
            int statusCount = ValueParser.asInt(value, 0);

            applyValue(status, statusCount);
        }
    }
}
