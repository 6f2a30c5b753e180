/*
 * Reads grouped card operations. A "ds" element sets the marker and flag, each "m" element opens
 * an AmountGroup, and the "r" elements that follow collect as CorpCardOperation rows. When an "m"
 * element closes, endElement attaches the pending rows to the open group, stores the group and
 * starts a fresh list. Each row therefore belongs to the group whose closing tag comes next.
 */
package app.xml;

import app.account.ValueParser;
import app.model.AmountGroup;
import com.valritix.mbcphone.structures.CorpCardOperation;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class CorpCardOperationParser extends BaseResponseHandler {

	private boolean flagged;
	private String marker;
	/**
	 * Holds the rows for the group not yet closed. After each group ends, this list is handed to
	 * the group and replaced, so no two groups share a list.
	 */
	private List <CorpCardOperation> operations;
	/**
	 * Stays null until the first "m" element closes, so getGroups returns null for a response with
	 * no groups.
	 */
	private List <AmountGroup <CorpCardOperation>> groups;
	private AmountGroup <CorpCardOperation> currentGroup;

	public CorpCardOperationParser(){
		super();
		operations = new ArrayList<>();
	}

	public boolean isFlagged(){
		return flagged;
	}

	public String getMarker() {
		return marker;
	}

	public List<AmountGroup<CorpCardOperation>> getGroups() {
		return groups;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
							 Attributes a) {
		super.startElement(uri, localName, qName, a);
		try {
			if (localName.equalsIgnoreCase("ds")) {
				for (int i = 0; i < a.getLength(); i++) {
					switch (a.getLocalName(i).toLowerCase()) {
						case "m": {
							marker = a.getValue(i);
							break;
						}
						case "l": {
							// Only the exact value "1" sets the flag, and any other value clears
							// it; if "l" is missing, the previous value (false at start) is kept.
							flagged = "1".equals(a.getValue(i));
							break;
						}
					}
				}
			} else if (localName.equalsIgnoreCase("m")){
				// A missing "in" or "out" passes null as the default, so a group may carry null
				// amounts.
				Double debit = ValueParser.asDouble(a.getValue("in"), null);
				Double credit = ValueParser.asDouble(a.getValue("out"), null);
				currentGroup = new AmountGroup <CorpCardOperation> (debit, null, credit, null, a.getValue("n"));

			} else if (localName.equalsIgnoreCase("r")) {
				CorpCardOperation con = new CorpCardOperation();
				for (int i = 0; i < a.getLength(); i++) {
					switch (a.getLocalName(i).toLowerCase()) {
						case "ca": {
							con.setFieldValue("AmountInCardCurrency", ValueParser.asDouble(a.getValue(i), 0d));
							break;
						}
						case "cc": {
							con.setFieldValue("OperationCurrCode", a.getValue(i));
							break;
						}
						case "ccc": {
							con.setFieldValue("CardCurrCode", a.getValue(i));
							break;
						}
						case "d": {
							con.setFieldValue("Description", a.getValue(i));
							break;
						}
						case "i": {
							con.setFieldValue("BankRecordID", a.getValue(i));
							break;
						}
						case "oa": {
							con.setFieldValue("AmountInOperationCurrency", ValueParser.asDouble(a.getValue(i), 0d));
							break;
						}
						case "od": {
							// Dates are read as longs with null as the default.
							con.setFieldValue("OperationDate", ValueParser.asLong(a.getValue(i), null));
							break;
						}
						case "sd": {
							con.setFieldValue("ChangeOffDate", ValueParser.asLong(a.getValue(i), null));
							break;
						}
						case "ona": {
							con.setFieldValue("OutletName", a.getValue(i));
							break;
						}
						case "o": {
							con.setFieldValue("OperationType", a.getValue(i));
							break;
						}
					}
				}
				operations.add(con);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		super.endElement(uri, localName, qName);
		// Relies on startElement having opened currentGroup for this same "m" element.
		if (localName.equalsIgnoreCase("m")){
			currentGroup.setItems(operations);
			if (groups == null) {
				groups = new ArrayList<>();
			}
			groups.add(currentGroup);
			operations = new ArrayList<>();
		}
	}
}
