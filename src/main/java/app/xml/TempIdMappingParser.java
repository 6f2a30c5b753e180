/*
 * Reads a response that pairs temporary ids with assigned ids and also reports an outcome. Each c
 * element adds a tempId-to-id entry to the map, and an f element sets the success flag and message
 * exposed through ResponseStatus. Element names are matched case-sensitively here.
 */
package app.xml;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

public class TempIdMappingParser extends BaseResponseHandler implements ResponseStatus {

    private boolean approved;
    private String message;

    private Map<String, String> tempIdMap = new HashMap<>();

    @Override
    public String getMessage() {
        return this.message;
    }

    @Override
    public String getExtra() {
        return ""; //not supported
    }

    @Override
    public boolean isSuccess() {
        return this.approved;
    }

    public Map<String,String> getTempIdMap() {
        return tempIdMap;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) {
        super.startElement(uri, localName, qName, attributes);

        switch (localName) {
            case "c":
                String tempId = attributes.getValue("tempId");
                String id = attributes.getValue("id");
                // A repeated tempId replaces the earlier id, and a missing attribute puts a null
                // key or value, which HashMap allows.
                tempIdMap.put(tempId, id);
                break;
            case "f":
                this.approved = "1".equals(attributes.getValue("r"));
                this.message = attributes.getValue("m");
                break;
        }
    }
}
