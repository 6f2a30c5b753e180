/*
 * Reads settings from the attributes of s elements into five strings and one flag, which the
 * getters expose after parsing. Attribute names are lowercased before matching, and unmatched
 * attributes or elements change nothing.
 */
package app.xml;

import org.xml.sax.Attributes;

public class SettingsParser extends BaseResponseHandler {

    /**
     * Each string starts empty, so a getter returns "" rather than null when its attribute never
     * appears; a later s element overwrites values from an earlier one.
     */
    private String qualifier = "";
    private String extra = "";
    private String title = "";
    private String accountCode = "";
    private String sacCode = "";
    boolean verified = false;

    public String getAccountCode() {
        return accountCode;
    }

    public String getExtra() {
        return extra;
    }

    public String getSacCode() {
        return sacCode;
    }

    public String getQualifier() {
        return qualifier;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVerified() {
        return verified;
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
        super.startElement(namespaceURI, localName, qName, atts);
        try {
            if (localName.equalsIgnoreCase("s")) {
                // If reading an attribute throws, the empty catch ends the loop, and values set by
                // attributes already handled are kept.
                for (int i = 0; i < atts.getLength(); i++) {
                    switch (atts.getLocalName(i).toLowerCase()) {
                        case "v":
                            // Only the exact value "1" sets verified; any other value sets it back
                            // to false, even after an earlier "1".
                            verified = atts.getValue(i).equals("1");
                            break;

                        case "ti":
                            title = atts.getValue(i);
                            break;

                        case "q":
                            qualifier = atts.getValue(i);
                            break;

                        case "e":
                            extra = atts.getValue(i);
                            break;

                        case "aac":
                            accountCode = atts.getValue(i);
                            break;

                        case "sac":
                            sacCode = atts.getValue(i);
                            break;
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
