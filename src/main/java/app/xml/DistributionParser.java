/*
 * Reads statement-distribution settings from a response. A "ds" element sets the enabled flag from
 * its "l" attribute (exactly "1" means true). Each qualifying "a" element becomes a
 * StatementDistribution, filled from its one-letter attributes and kept in document order.
 */
package app.xml;

import com.valritix.mbcphone.structures.StatementDistribution;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class DistributionParser extends BaseResponseHandler {
	
	private boolean enabled;
	private List<StatementDistribution> distributions = new ArrayList<>();
	
	/**
	 * Matches attribute names case-insensitively to field names, so i="7" becomes
	 * setFieldValue("BankRecordID", "7"). Unknown attributes are skipped.
	 */
	private void fillDistribution(StatementDistribution distribution, Attributes attrs) {
		for (int i = 0; i < attrs.getLength(); i++) {
			String localName = attrs.getLocalName(i);
			String value = attrs.getValue(i);
			String fieldName = null;
			if (localName.equalsIgnoreCase("i")) {
				fieldName = "BankRecordID";
			} else if (localName.equalsIgnoreCase("g")) {
				fieldName = "CustomerBankRecordID";
			} else if (localName.equalsIgnoreCase("a")) {
				fieldName = "Account";
			} else if (localName.equalsIgnoreCase("p")) {
				fieldName = "ExportPeriodCode";
			} else if (localName.equalsIgnoreCase("f")) {
				fieldName = "ExportFormatCode";
			} else if (localName.equalsIgnoreCase("e")) {
				fieldName = "ExportEmail";
			} else {
				continue;
			}
			distribution.setFieldValue(fieldName, value);
		}
	}
	
	public boolean isEnabled() {
	    return enabled;
	}

    public List<StatementDistribution> getDistributions() {
        return distributions;
    }
	
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) {
		super.startElement(uri, localName, name, attributes);
		
		if (localName.equalsIgnoreCase("ds")) {
			enabled = "1".equals(attributes.getValue("l"));
		} else if (localName.equalsIgnoreCase("a")) {
			// An "a" element with zero or one attribute is ignored; for example, <a i="5"/> adds
			// nothing.
			if (attributes.getLength() > 1) {
				StatementDistribution stmtDistr = new StatementDistribution();
				fillDistribution(stmtDistr, attributes);
				distributions.add(stmtDistr);
			}
		}
	}

}
