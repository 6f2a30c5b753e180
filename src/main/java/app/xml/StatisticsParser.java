/*
 * Turns each "r" element into a Stat1256 carrying a bank record id ("a"), statistics ("s") and a
 * status comment ("d"), and adds it to the inherited item list in document order. Element text is
 * appended to the inherited textBuffer, which is reset at every start tag.
 */
package app.xml;

import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Stat1256;

import org.xml.sax.Attributes;

public class StatisticsParser extends BaseParser {
    
    public StatisticsParser(ClientProfile cp){
        super(cp);
    }
    
    @Override
    public void characters(char[] ch, int start, int length) {
        super.characters(ch, start, length);
        textBuffer.append(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        super.startElement(uri, localName, name, attributes);
        
        // Reset for every element, not only "r", so the buffer holds just the text after the
        // latest start tag.
        textBuffer = new StringBuilder();
        
        try{
            if (localName.equalsIgnoreCase("r")){
                String v;
                String attrName;
                int count = attributes.getLength();
                Stat1256 dic = new Stat1256();
                for (int i = 0; i < count; i++) {
                    attrName = attributes.getLocalName(i);
                    v = attributes.getValue(i);
                    
                    if (attrName.equalsIgnoreCase("a"))
                        dic.setBankRecordId(v);
                    else if (attrName.equalsIgnoreCase("s"))        //s-Statistics
                        dic.setStat1256(v);
                    else if (attrName.equalsIgnoreCase("d"))
                        dic.setStatusComment(v);
                }
                // addItem runs only after every attribute is read, so a record that throws partway
                // through is not added.
                addItem(dic);
                return;
            }
        } catch (Exception ex) {
            // parse errors are ignored
        }
    }     
    
}
