/*
 * Represents one entry in a list of restrictions as a set of named fields held by BaseStructure
 * rather than as Java fields. The constructor binds the RestrictionItem type and seeds each field
 * with an empty string, a zero long or a zero double. The three getters read a field back by name
 * and fall back to a fixed default when no field of that name exists. Parceling is left entirely
 * to BaseStructure.
 */
package com.valritix.mbcphone.structures;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Класс для элемента списка ограничений
 *
 */

public class RestrictionItem extends BaseStructure {


    public RestrictionItem() {
        // The type is bound before the fields below are seeded.
        bindType("RestrictionItem");
        setFieldValue("BankRecordID", "");
        setFieldValue("RestrictionActionStatus", "");
        setFieldValue("RestrictionAccount", "");
        // Dates are seeded as long 0 and amounts as double 0, while RestrictionLimitAmountAllFunds
        // is seeded as a string.
        setFieldValue("RestrictionDate", (long) 0);
        setFieldValue("RestrictionNumber", "");
        setFieldValue("OrganizationID", "");
        setFieldValue("RestrictionOrganizationName", "");
        setFieldValue("RestrictionAmount", 0d);
        setFieldValue("RestrictionAmountAccCurrency", 0d);
        setFieldValue("RestrictionAccCurrCode", "");
        setFieldValue("RestrictionLimitAmountAllFunds", "");
        setFieldValue("RestrictionDateReceiptToBank", (long) 0);
        setFieldValue("RestrictionDateInstall", (long) 0);
        setFieldValue("RestrictionCancellationDecisionNumber", "");
        setFieldValue("RestrictionReleaseDate", (long) 0);
        setFieldValue("RestrictionGround", "");
        setFieldValue("RestrictionCreditorName", "");
        setFieldValue("RestrictionType", "");
    }

    private RestrictionItem(Parcel in) {
        super(in);
    }

    /**
     * Returns 0 when getMetaField finds no field of that name; otherwise the field's own getter is
     * asked with 0d as its default.
     */
    public double getDoubleOrZero(String name) {
        BaseAbstractField field = getMetaField(name);
        return field != null ? field.getDoubleValue(0d) : 0d;
    }

    public Long getLongOrNull(String name) {
        BaseAbstractField field = getMetaField(name);
        // Returns null rather than 0 when the field is missing, and passes null as the field's
        // default, so a seeded 0 date still reads back as 0.
        return field != null ? field.getLongValue(null) : null;
    }

    public String getStringOrEmpty(String name) {
        BaseAbstractField field = getMetaField(name);
        // A missing field gives an empty string, and "" is also passed as the field's default.
        return field != null ? field.getStringValue("") : "";
    }


    public static final Parcelable.Creator<RestrictionItem> CREATOR = new Parcelable.Creator<RestrictionItem>() {
        public RestrictionItem createFromParcel(Parcel in) {
            return new RestrictionItem(in);
        }

        public RestrictionItem[] newArray(int size) {
            return new RestrictionItem[size];
        }
    };
}
