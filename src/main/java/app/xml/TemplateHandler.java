/*
 * Collects templates from a response: each "d" element becomes a Template, its "f" children set
 * named field values, and the template is appended to the list when the "d" element closes. The
 * "l" attribute of a "ds" element decides isActive.
 */
package app.xml;

import com.valritix.mbcphone.structures.Template;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class TemplateHandler extends BaseResponseHandler {

    /**
     * Stays true unless a "ds" element is seen; once one is, only l="1" keeps it true.
     */
    private boolean active = true;
    private List<Template> templates = new ArrayList<>();
    private Template template;

    public boolean isActive() {
        return active;
    }
    
    @Override
    public void endElement(String uri, String localName, String name) {
        super.endElement(uri, localName, name);
        // Adding at the end tag means a template is listed only after all of its fields are set.
        if (localName.equalsIgnoreCase("d"))
            templates.add(template);
    }

    public List<Template> getTemplates() {
        return templates;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        super.startElement(uri, localName, name, attributes);
        String fieldName, fieldValue;
        if (localName.equalsIgnoreCase("ds")) {
            int index = attributes.getIndex("l");
            // getIndex reports -1 when the attribute is absent, which gives null and so false.
            String lValue = index != -1 ? attributes.getValue("l") : null;
            active = "1".equals(lValue);
        } else if (localName.equalsIgnoreCase("d"))
            template = new Template();
        else if (localName.equalsIgnoreCase("f")) {
            fieldName = attributes.getValue("n");
            fieldValue = attributes.getValue("v");
            // Writes into the template opened by the enclosing "d" element.
            template.setFieldValue(fieldName, fieldValue);
        }
    }
}
