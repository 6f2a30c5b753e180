/*
 * Models an outgoing invoice as a named-field structure built on Invoice, adding receiver bank
 * details, a pay-by date and three tax sums. The no-argument constructor gives these fields empty,
 * null or zero values. The copy constructor copies them from another Bill after the base copy, and
 * the Parcel constructor leaves restoring them to Invoice. appendCommonFields writes the base
 * fields first and then this class's fields as XML children of the given root, in a fixed order.
 */
package com.valritix.mbcphone.structures;

import android.os.Parcel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Bill extends Invoice {

	@Override
	public String getTypeName() {
		return "OutgoingInvoice";
	}

	@Override
	public String getStructureName() {
		return "Bill";
	}
	
	public Bill() {
		super();
		setFieldValue("ReceiverBankCorrAccount", "");
		setFieldValue("ReceiverBankBic", "");
		setFieldValue("ReceiverBankName", "");
		setFieldValue("ReceiverAccount", "");
		// PayUpToDate starts as null, not zero; appendCommonFields writes a null date as an empty
		// string.
		setFieldValue("PayUpToDate", null);
		setFieldValue("NdsSum10", 0d);
		setFieldValue("NdsSum18", 0d);
		setFieldValue("NdsSum20", 0d);
	}
	
	public Bill(Bill source) {
		super(source);
		// Values are copied through the typed getters, so each field keeps the type the default
		// constructor gave it: strings, a nullable Long and doubles.
		setFieldValue("ReceiverBankCorrAccount", source.getStringValue("ReceiverBankCorrAccount"));
		setFieldValue("ReceiverBankBic", source.getStringValue("ReceiverBankBic"));
		setFieldValue("ReceiverBankName", source.getStringValue("ReceiverBankName"));
		setFieldValue("ReceiverAccount", source.getStringValue("ReceiverAccount"));
		setFieldValue("PayUpToDate", source.getLongValue("PayUpToDate"));
		setFieldValue("NdsSum10", source.getDoubleValue("NdsSum10"));
		setFieldValue("NdsSum18", source.getDoubleValue("NdsSum18"));
		setFieldValue("NdsSum20", source.getDoubleValue("NdsSum20"));
	}

	public Bill(Parcel in) {
		super(in);
	}

	public static final Creator<Bill> CREATOR = new Creator<Bill>() {
		@Override
		public Bill createFromParcel(Parcel in) {
			return new Bill(in);
		}

		@Override
		public Bill[] newArray(int size) {
			return new Bill[size];
		}
	};
	
	@Override
	public void appendCommonFields(Document doc, String fieldTag,
			Element root) throws Exception {
		// Base fields go first, so under root the child elements appear as the base's fields
		// followed by the ones added below.
		super.appendCommonFields(doc, fieldTag, root);
		root.appendChild(createField(doc, "BranchBankRecordID", branchBankRecordId, fieldTag));
		BaseAbstractField field;
		field = getMetaField("ReceiverBankCorrAccount");
		String ReceiverBankCorrAccount = field.getStringValue("");
		root.appendChild(createField(doc, "ReceiverBankCorrAccount", ReceiverBankCorrAccount, fieldTag));
		field = getMetaField("ReceiverBankBic");
		String ReceiverBankBic = field.getStringValue("");
		root.appendChild(createField(doc, "ReceiverBankBic", ReceiverBankBic, fieldTag));
		field = getMetaField("ReceiverBankName");
		String ReceiverBankName = field.getStringValue("");
		root.appendChild(createField(doc, "ReceiverBankName", ReceiverBankName, fieldTag));
		field = getMetaField("ReceiverAccount");
		String ReceiverAccount = field.getStringValue("");
		root.appendChild(createField(doc, "ReceiverAccount", ReceiverAccount, fieldTag));
		
		Long PayUpToDate = getLongValue("PayUpToDate");
		// A null date becomes an empty string; any other value is written as plain decimal digits.
		root.appendChild(createField(doc, "PayUpToDate", ((PayUpToDate != null) ? Long.toString(PayUpToDate) : ""), fieldTag));
        // Double.toString is used as is, so 0 gives "0.0", and sums of ten million or more switch
        // to exponent form: 12000000.0 gives "1.2E7".
        root.appendChild(createField(doc, "NdsSum10", Double.valueOf(getDoubleValue("NdsSum10")).toString(), fieldTag));
        root.appendChild(createField(doc, "NdsSum18", Double.valueOf(getDoubleValue("NdsSum18")).toString(), fieldTag));
        root.appendChild(createField(doc, "NdsSum20", Double.valueOf(getDoubleValue("NdsSum20")).toString(), fieldTag));
		
		
	}
	

}
