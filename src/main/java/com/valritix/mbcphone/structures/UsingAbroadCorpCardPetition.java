/*
 * Models a request to allow a corporate card to be used abroad, built on CorpCardPetition. The
 * no-argument constructor seeds six fields with empty or null values, and the Parcel constructor
 * relies on the parent to restore them. appendCommonFields adds four of them to the XML element
 * after the parent's fields, and getTypeName gives the sign type that
 * ClientProfile.getBlockedOperations uses for this operation.
 */
package com.valritix.mbcphone.structures;

import android.os.Parcel;
import android.os.Parcelable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UsingAbroadCorpCardPetition extends CorpCardPetition {

    public UsingAbroadCorpCardPetition() {
        super();
        setFieldValue("UsingAbroadType", "");
        setFieldValue("CountryCode", "");
        setFieldValue("CountryName", "");
        // IsSelectively starts as the integer 0, and the two dates start as null until a range is
        // chosen.
        setFieldValue("IsSelectively", 0);
        setFieldValue("FromDate", null);
        setFieldValue("ToDate", null);
    }

    public UsingAbroadCorpCardPetition(Parcel in) {
        super(in);
    }

    @Override
    public void appendCommonFields(Document doc, String fieldTag, Element element) throws Exception {
        // The parent's fields go first, so these four follow them in the element.
        super.appendCommonFields(doc, fieldTag, element);

        element.appendChild(createField(doc, "UsingAbroadType", getStringValue("UsingAbroadType"), fieldTag));

        element.appendChild(createField(doc, "CountryCode", getStringValue("CountryCode"), fieldTag));

        // Dates are held as Long values and written as decimal strings, while a null date is
        // written as "".
        Long fromDate = getLongValue("FromDate");
        Long toDate = getLongValue("ToDate");
        element.appendChild(createField(doc, "FromDate", fromDate != null ? String.valueOf(fromDate) : "", fieldTag));
        element.appendChild(createField(doc, "ToDate", toDate != null ? String.valueOf(toDate) : "", fieldTag));
    }

    @Override
    public String getTypeName() {
        return "CorpCardAbroadOperReq";
    }

    @Override
    public String getStructureName() {
        return "UsingAbroadCorpCardPetition";
    }

    /**
     * Android needs this static CREATOR to rebuild the petition from a Parcel through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<UsingAbroadCorpCardPetition> CREATOR = new Parcelable.Creator<UsingAbroadCorpCardPetition>() {
        public UsingAbroadCorpCardPetition createFromParcel(Parcel in) {
            return new UsingAbroadCorpCardPetition(in);
        }

        public UsingAbroadCorpCardPetition[] newArray(int size) {
            return new UsingAbroadCorpCardPetition[size];
        }
    };
}
