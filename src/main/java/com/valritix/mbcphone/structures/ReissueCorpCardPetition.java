/*
 * Describes a corporate card reissue request as a set of named fields layered on CorpCardPetition.
 * The no-argument constructor seeds the reason, new holder and delivery fields with empty strings,
 * and appendCommonFields writes a subset of them as XML child elements after the parent's own
 * fields. The Parcel constructor leaves all state restoration to the parent, and CREATOR rebuilds
 * instances through it.
 */
package com.valritix.mbcphone.structures;

import android.os.Parcel;
import android.os.Parcelable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Заявка на перевыпуск корпоративной карты
 */

public class ReissueCorpCardPetition extends CorpCardPetition {

    public ReissueCorpCardPetition() {
        super();
        // Each key is seeded with an empty string before any input arrives; ReasonName,
        // ReasonDescription, DeliveryTypeName and DeliveryPlace are seeded here but are not among
        // the fields appendCommonFields writes.
        setFieldValue("ReasonText", "");
        setFieldValue("ReasonId", "");
        setFieldValue("ReasonName", "");
        setFieldValue("ReasonDescription", "");

        setFieldValue("NewHolderName", "");
        setFieldValue("NewEmbossedName", "");
        setFieldValue("DeliveryId", "");
        setFieldValue("DeliveryTypeName", "");

        setFieldValue("DeliveryBranchId", "");
        setFieldValue("DeliveryAddressFull", "");
        setFieldValue("DeliveryPlace", "");
    }

    public ReissueCorpCardPetition(Parcel in) {
        super(in);
    }

    @Override
    public void appendCommonFields(Document doc, String fieldTag, Element rootElement) throws Exception {
        // Parent fields are appended first, so the reissue fields follow them inside rootElement
        // in the order listed below.
        super.appendCommonFields(doc, fieldTag, rootElement);
        rootElement.appendChild(createField(doc, "ReasonText", getStringValue("ReasonText"), fieldTag));
        rootElement.appendChild(createField(doc, "ReasonId", getStringValue("ReasonId"), fieldTag));
        rootElement.appendChild(createField(doc, "NewHolderName", getStringValue("NewHolderName"), fieldTag));
        rootElement.appendChild(createField(doc, "NewEmbossedName", getStringValue("NewEmbossedName"), fieldTag));
        rootElement.appendChild(createField(doc, "DeliveryId", getStringValue("DeliveryId"), fieldTag));
        rootElement.appendChild(createField(doc, "DeliveryBranchId", getStringValue("DeliveryBranchId"), fieldTag));
        rootElement.appendChild(createField(doc, "DeliveryAddressFull", getStringValue("DeliveryAddressFull"), fieldTag));
    }

    @Override
    public String getTypeName() {
        // The type name differs from the structure name returned by getStructureName.
        return "CorpCardReissue";
    }

    @Override
    public String getStructureName() {
        return "ReissueCorpCardPetition";
    }

    /**
     * Android uses this creator to rebuild instances from a parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<ReissueCorpCardPetition> CREATOR = new Parcelable.Creator<ReissueCorpCardPetition>() {
        public ReissueCorpCardPetition createFromParcel(Parcel in) {
            return new ReissueCorpCardPetition(in);
        }

        public ReissueCorpCardPetition[] newArray(int size) {
            return new ReissueCorpCardPetition[size];
        }
    };

}
