/*
 * Interprets an "S" status element in one of two modes fixed at construction. Mode 1 passes its
 * attributes to the overridable handleStatusAttributes hook. Mode 2 reads an enabled flag and then
 * either a position or a level. The results stay in fields for subclasses and the getters. Any
 * other mode ignores the element, and exceptions inside are swallowed.
 */
package app.xml;

import org.xml.sax.Attributes;

import app.account.ValueParser;

public class StatusElementHandler extends BaseResponseHandler {
    protected boolean enabled = false;
    protected int mode;
    private int level;
    protected int position;

    public StatusElementHandler(int mode) {
        super();
        this.mode = mode;
        // -1 means that no level has been read; only the "z" values "0", "1" and "2" replace it.
        this.level = -1;
        this.position = 0;
    }

    public int getPosition() {
        return this.position;
    }

    public int getLevel() {
        return this.level;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Empty here; subclasses override it to read the attributes in mode 1.
     */
    protected void handleStatusAttributes(Attributes atts) {

    }

    @Override
    public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes atts) {
        super.startElement(namespaceURI, localName, qName, atts);
        try {
            if (localName.equalsIgnoreCase("S")) {
                switch (this.mode) {
                    case 1:
                        handleStatusAttributes(atts);
                        break;

                    case 2:
                        String val = atts.getValue("v");
                        // Any other value of "v" keeps the previous enabled state; a missing "v"
                        // makes equals throw, and the catch then leaves every field unchanged.
                        if (val.equals("1") || val.equals("0")) {
                            this.enabled = val.equals("1");
                        }
                        // For example, v="0" p="3" gives enabled false and position 3, while v="1"
                        // z="2" gives enabled true and level 2 and leaves position untouched.
                        if (!this.enabled) {
                            val = atts.getValue("p");
                            // 0 is passed as the fallback for the "p" text.
                            this.position = ValueParser.parseLocaleInt(val, 0);
                        } else {
                            val = atts.getValue("z");
                            if (val != null) {
                                if (val.equals("0")) {
                                    this.level = 0;
                                } else if (val.equals("1")) {
                                    this.level = 1;
                                } else if (val.equals("2")) {
                                    this.level = 2;
                                }
                            }
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // На ошибки парсинга не реагируем
        }
    }
}
