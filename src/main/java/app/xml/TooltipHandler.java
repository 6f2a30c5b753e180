/*
 * Reads field tooltips from the "f" elements of a response, making one Tooltip for each element
 * with a non-empty "n" attribute. Each is tagged with the document name given to the constructor
 * and passed to addItem. Attribute names are lowercased before matching, so mixed-case names such
 * as "maxLength" are recognised.
 */
package app.xml;

import android.text.TextUtils;

import app.account.ValueParser;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Tooltip;

import org.xml.sax.Attributes;

public class TooltipHandler extends BaseParser {

    /**
     * Stored as the document name on every tooltip; each tooltip's own field name comes from its
     * "n" attribute.
     */
    private String fieldName;

    public TooltipHandler(ClientProfile profile, String fieldName) {
        super(profile);
        this.fieldName = fieldName;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        super.startElement(uri, localName, name, attributes);
        try {
            if (localName.equalsIgnoreCase("f")) {
                // Elements without a usable name are skipped, so no nameless tooltip is added.
                if (!TextUtils.isEmpty(attributes.getValue("n"))) {
                    Tooltip tp = new Tooltip();
                    tp.setDocumentName(fieldName);
                    for (int i = 0, len = attributes.getLength(); i < len; i++) {
                        String attrName = attributes.getLocalName(i).toLowerCase();
                        String attrValue = attributes.getValue(i);
                        switch(attrName) {
                            case "n":
                                tp.setFieldName(attrValue);
                                break;
                            case "v":
                                tp.setTooltipText(attrValue);
                                break;
                            case "required":
                                // Only "1" makes the field required.
                                tp.setIsRequired("1".equals(attrValue));
                                break;
                            case "requirederror":
                                tp.setRequiredError(attrValue);
                                break;
                            case "maxlength":
                                // A maxlength that parseLocaleInt cannot read gives 0.
                                tp.setMaxLength(ValueParser.parseLocaleInt(attrValue, 0));
                                break;
                            case "maxlengtherror":
                                tp.setMaxLengthError(attrValue);
                                break;
                        }
                    }
                    // An exception while reading any attribute is caught below, which skips
                    // addItem for this element while later elements are still processed.
                    addItem(tp);
                }
            }
        } catch (Exception e) {
            // some server response parsing exception
        }
    }
}
