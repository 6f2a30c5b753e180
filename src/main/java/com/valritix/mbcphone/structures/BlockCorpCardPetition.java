/*
 * Describes a petition to block a corporate card, built on CorpCardPetition with reason fields, a
 * block type and an optional date range. New instances default to a permanent block with no dates.
 * appendCommonFields adds the reason, the dates and the block type to the XML after the base
 * fields.
 */
package com.valritix.mbcphone.structures;

import android.os.Parcel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BlockCorpCardPetition extends CorpCardPetition {

	@Override
	public String getTypeName() {
		return "CorpCardBlock";
	}

	@Override
	public String getStructureName() {
		return "BlockCorpCardPetition";
	}
	
	public BlockCorpCardPetition() {
		super();
		// ReasonName, ReasonDescription and IsTemporaryBlocking are set here, but
		// appendCommonFields does not write them.
		setFieldValue("ReasonText", "");
		setFieldValue("ReasonId", "");
		setFieldValue("ReasonName", "");
		setFieldValue("ReasonDescription", "");
		setFieldValue("IsTemporaryBlocking", 0);
		setFieldValue("BlockTypeSystemName", "PERMANENT");
		setFieldValue("StartBlockDate", null);
		setFieldValue("EndBlockDate", null);
	}
	
	public BlockCorpCardPetition(Parcel in) {
		super(in);
	}

	public static final Creator<BlockCorpCardPetition> CREATOR = new Creator<BlockCorpCardPetition>() {
		@Override
		public BlockCorpCardPetition createFromParcel(Parcel in) {
			return new BlockCorpCardPetition(in);
		}

		@Override
		public BlockCorpCardPetition[] newArray(int size) {
			return new BlockCorpCardPetition[size];
		}
	};

	@Override
	public void appendCommonFields(Document doc, String fieldTag,
			Element root) throws Exception {
		super.appendCommonFields(doc, fieldTag, root);
		root.appendChild(createField(doc, "ReasonText", getStringValue("ReasonText"), fieldTag));
		
		root.appendChild(createField(doc, "ReasonId", getStringValue("ReasonId"), fieldTag));
		
		// Dates are read as nullable Longs. A null date is written as an empty string and any
		// other value as its decimal digits.
		Long StartBlockDate = getLongValue("StartBlockDate");
		Long EndBlockDate = getLongValue("EndBlockDate");
		root.appendChild(createField(doc, "StartBlockDate",
				((StartBlockDate == null) ? "" : String.valueOf(StartBlockDate)), fieldTag));
		root.appendChild(createField(doc, "EndBlockDate",
				((EndBlockDate == null) ? "" : String.valueOf(EndBlockDate)), fieldTag));
		
		root.appendChild(createField(doc, "BlockTypeSystemName",
				getStringValue("BlockTypeSystemName"), fieldTag));
	}
}
