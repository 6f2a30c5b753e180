/*
 * Takes the result code, count and transaction id from the last "pc" element. "1" means accepted
 * and "2" rejected; any other or missing code makes both checks false.
 */
package app.xml;

import app.account.ValueParser;

import org.xml.sax.Attributes;

public class PcResultParser extends BaseResponseHandler {
    
    private String resultCode;
    private String transactionId;
    private int pcCount;

    public int getPcCount() {
        return pcCount;
    }

    public String getTransactionId() {
        return transactionId;
    }
    
    public boolean isRejected() {
        return "2".equals(resultCode);
    }

    public boolean isAccepted() {
        return "1".equals(resultCode);
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        super.startElement(uri, localName, name, attributes);
        if (localName.equalsIgnoreCase("pc")) {
            resultCode = attributes.getValue("r");            
            // A missing or unparsable "z" is passed to ValueParser.asInt with 0 as the fallback.
            pcCount = ValueParser.asInt(attributes.getValue("z"), 0);
            transactionId = attributes.getValue("trid");
        }
    }
    
}
