/*
 * Reads a single parameter response. Attributes of a "p" element give its code, label,
 * description, version, validity times and URL. The text of a "d" element is collected and
 * Base64-decoded into the content bytes. characters and endElement share the inText flag and the
 * contentText buffer, which startElement opens for "d" and the next end tag closes. The base
 * class's status handling still runs, and in mode 1 the status element's "c" attribute also sets
 * the code.
 */
package app.xml;

import android.util.Base64;

import org.xml.sax.Attributes;

import app.account.ValueParser;

public class ParameterHandler extends StatusElementHandler {
    private byte[] decodedData;
    /**
     * Starts empty and is then overwritten by the status "c" attribute or by the "f" attribute of
     * "p", whichever comes last; either one sets it to null if its attribute is absent.
     */
    private String code = "";
    private String label;
    private String description;
    private long startTime;
    private long endTime;
    private int parameterVersion;
    private String url;
    private boolean inText;
    private StringBuilder contentText;

    public ParameterHandler(int mode) {
        super(mode);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        super.characters(ch, start, length);
        if (this.inText) {
            this.contentText.append(ch, start, length);
        }
    }

    @Override
    public void endElement(final String namespaceURI, final String localName, final String qName) {
        super.endElement(namespaceURI, localName, qName);
        // Collection stops at the first end tag after "d" opens; when "d" has no child elements,
        // that is the "d" end tag itself.
        if (this.inText) {
            final String data = this.contentText.toString();
            // Empty text leaves decodedData as it was, which is null if nothing has been decoded
            // before.
            if (!data.equals("")) {
                // The bytes of the collected text are decoded with DEFAULT flags and replace any
                // earlier content.
                this.decodedData = Base64.decode(data.getBytes(), Base64.DEFAULT);
            }
            this.inText = false;
            this.contentText = null;
        }
    }

    @Override
    protected void handleStatusAttributes(Attributes atts) {
        this.code = atts.getValue("c");
    }

    public String getCode() {
        return this.code;
    }

    public String getLabel() {
        return this.label;
    }

    public String getDescription() {
        return this.description;
    }

    public byte[] getContent() {
        return this.decodedData;
    }

    public int getVersion() {
        return this.parameterVersion;
    }

    public long getEndTime() {
        return this.endTime;
    }

    @Override
    public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes atts) {
        super.startElement(namespaceURI, localName, qName, atts);
        // These element names are matched case-sensitively, unlike the base class's check for "S".
        if (localName.equals("d")) {
            this.inText = true;
            this.contentText = new StringBuilder();
        } else if (localName.equals("p")) {
            this.code = atts.getValue("f");
            String val = atts.getValue("h");
            // 1 is passed as the fallback for the version read from "h".
            this.parameterVersion = ValueParser.parseLocaleInt(val, 1);
            this.label = atts.getValue("i");
            this.description = atts.getValue("j");
            val = atts.getValue("k");
            // "k" and "l" give the start and end times as longs, each with 0 passed as the
            // fallback.
            this.startTime = ValueParser.parseLocaleLong(val, 0L);
            val = atts.getValue("l");
            this.endTime = ValueParser.parseLocaleLong(val, 0L);
            this.url = atts.getValue("u");
        } else if (localName.equals("s")) {
            final int valueIndex = atts.getIndex("v");
            if (valueIndex != -1) {
                Integer.parseInt(atts.getValue("v"));
            }
        }
    }

    public long getStartTime() {
        return this.startTime;
    }

    public String getUrl() {
        return this.url;
    }
}
