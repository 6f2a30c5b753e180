/*
 * Describes a petition to change the limits on a corporate card, built on CorpCardPetition with a
 * list of CorpCardLimit entries in the "Limits" field. New instances start with an empty list.
 * appendCommonFields writes the base fields and then a Limits element that holds one row per
 * limit.
 */
package com.valritix.mbcphone.structures;

import android.os.Parcel;

import java.util.ArrayList;

import app.account.AmountFormatter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ChangeLimitCorpCardPetition extends CorpCardPetition {

	@Override
	public String getTypeName() {
		return "CorpCardLimitChange";
	}

	@Override
	public String getStructureName() {
		return "ChangeLimitCorpCardPetition";
	}

	public ChangeLimitCorpCardPetition() {
		super();
		
		// The value must stay an ArrayList of CorpCardLimit, because appendCommonFields casts the
		// field value to that type without checking.
		setFieldValue("Limits", new ArrayList<CorpCardLimit>());
	}

	public ChangeLimitCorpCardPetition(Parcel in) {
		super(in);
	}

	public static final Creator<ChangeLimitCorpCardPetition> CREATOR = new Creator<ChangeLimitCorpCardPetition>() {
		@Override
		public ChangeLimitCorpCardPetition createFromParcel(Parcel in) {
			return new ChangeLimitCorpCardPetition(in);
		}

		@Override
		public ChangeLimitCorpCardPetition[] newArray(int size) {
			return new ChangeLimitCorpCardPetition[size];
		}
	};

	@Override
	public void appendCommonFields(Document doc, String fieldTag,
			Element root) throws Exception {
		super.appendCommonFields(doc, fieldTag, root);
		// appendChild returns the node it added, so the rows go inside the new Limits element
		// rather than directly under root.
		Node limitsNode = root.appendChild(createField(doc, "Limits", "", fieldTag));
		Node rowElt;
		// A value that is not an ArrayList fails this cast, and a null value fails at the loop;
		// either exception leaves this method.
		@SuppressWarnings("unchecked")
		ArrayList<CorpCardLimit> limits =
			(ArrayList<CorpCardLimit>) getMetaField("Limits").getValue();
		for (CorpCardLimit limit : limits) {
			// Each limit becomes one "row" element with an empty TableRecordID. The sum is
			// formatted to two decimals, and each field uses "field" where fieldTag is passed
			// elsewhere.
			rowElt = limitsNode.appendChild(doc.createElement("row"));
		    rowElt.appendChild(createField(doc,"TableRecordID", "", "field"));
		    rowElt.appendChild(createField(doc,"LimitSum",
			    	AmountFormatter.formatTwoDecimals(limit.getDouble("Amount")), "field"));
			rowElt.appendChild(createField(doc,"LimitTypeId",
					limit.getStringValue("TypeId"), "field"));
			rowElt.appendChild(createField(doc,"LimitTypeName",
					limit.getStringValue("Name"), "field"));
		}
	}
}
