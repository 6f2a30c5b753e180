/*
 * Request to unblock a corporate card. It builds on CorpCardPetition and adds reason fields. The
 * constructor seeds four reason fields as empty strings. appendCommonFields writes the superclass
 * fields first, then only ReasonText and ReasonId. getTypeName and getStructureName return fixed
 * names for this request.
 */
package com.valritix.mbcphone.structures;

import android.os.Parcel;
import android.os.Parcelable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UnblockCorpCardPetition extends CorpCardPetition {

    public static final Parcelable.Creator<UnblockCorpCardPetition> CREATOR = new Parcelable.Creator<UnblockCorpCardPetition>() {

        public UnblockCorpCardPetition createFromParcel(Parcel parcel) {
            return new UnblockCorpCardPetition(parcel);
        }

        public UnblockCorpCardPetition[] newArray(int size) {
            return new UnblockCorpCardPetition[size];
        }
    };

    public UnblockCorpCardPetition() {
        super();
        setFieldValue("ReasonText", "");
        setFieldValue("ReasonId", "");
        setFieldValue("ReasonName", "");
        setFieldValue("ReasonDescription", "");
    }

    public UnblockCorpCardPetition(Parcel parcel) {
        super(parcel);
    }

    @Override
    public void appendCommonFields(Document document, String fieldTag, Element element) throws Exception {
        super.appendCommonFields(document, fieldTag, element);
        element.appendChild(createField(document, "ReasonText", getStringValue("ReasonText"), fieldTag));
        element.appendChild(createField(document, "ReasonId", getStringValue("ReasonId"), fieldTag));
    }

    @Override
    public String getTypeName() {
        return "CorpCardUnblock";
    }

    @Override
    public String getStructureName() {
        return "UnblockCorpCardPetition";
    }
}
