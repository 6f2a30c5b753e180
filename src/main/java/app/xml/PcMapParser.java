/*
 * Builds a map from "pcid" to KeyInfo for each "r" element, storing the "id" as the note and "n"
 * as the organization name. It also records the "v" of the last "s" element as the status, which
 * isActive treats as active only when it equals "1".
 */
package app.xml;

import android.text.TextUtils;

import app.elbetor.keys.KeyInfo;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

public class PcMapParser extends BaseResponseHandler {
	
	private Map<String, KeyInfo> pcMap;
        private String status;
        
        public boolean isActive() {
            return "1".equals(status);
        }

	public Map<String, KeyInfo> getPcMap() {
		return pcMap;
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) {
		super.startElement(uri, localName, name, attributes);
		
                if (localName.equalsIgnoreCase("r")) {
                    String pcId = attributes.getValue("pcid");
                    // An "r" without a non-empty pcid is skipped entirely.
                    if (!TextUtils.isEmpty(pcId)) {
                        KeyInfo keyInfo = new KeyInfo();
                        keyInfo.setNote(attributes.getValue("id"));
                        keyInfo.setKeyId(pcId);
                        keyInfo.setOrganizationName(attributes.getValue("n"));

                        // The map is created lazily, so getPcMap returns null when no usable "r"
                        // element appeared. A repeated pcid replaces the earlier entry.
                        if (pcMap == null) {
                            pcMap = new HashMap<>();
                        }

                        pcMap.put(pcId, keyInfo);
                    }
		} else if (localName.equalsIgnoreCase("s")) {
                    status = attributes.getValue("v");
                }
	}

}
