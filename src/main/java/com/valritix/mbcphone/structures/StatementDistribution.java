/*
 * Holds the settings for sending account statements by email: bank record, customer record,
 * account, email address, export period code and export format code. The constructor binds the
 * type and seeds all six fields as empty strings. appendFields then writes them out as XML field
 * elements under the given order element.
 */
package com.valritix.mbcphone.structures;

import android.os.Parcel;
import android.os.Parcelable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StatementDistribution extends BaseStructure {

    public static final Parcelable.Creator<StatementDistribution> CREATOR = new Parcelable.Creator<StatementDistribution>() {

        public StatementDistribution createFromParcel(Parcel parcel) {
            return new StatementDistribution(parcel);
        }

        public StatementDistribution[] newArray(int size) {
            return new StatementDistribution[size];
        }
    };

    /**
     * The type is bound before any field is set. The six names seeded here are the same six that
     * appendFields reads back, so adding a field means changing both places.
     */
    public StatementDistribution() {
        super();
        bindType("StatementDistribution");
        setFieldValue("BankRecordID", "");
        setFieldValue("CustomerBankRecordID", "");
        setFieldValue("Account", "");
        setFieldValue("ExportEmail", "");
        setFieldValue("ExportPeriodCode", "");
        setFieldValue("ExportFormatCode", "");
    }

    /**
     * No own state: everything is restored by the superclass from the parcel.
     */
    protected StatementDistribution(Parcel parcel) {
        super(parcel);
    }

    /**
     * Children are appended in a fixed order, one per field, using the caller's element tag. The
     * tzone argument is accepted but not read here.
     */
    public void appendFields(Document document, Element order, String fieldTag, String tzone) throws Exception {
        order.appendChild(createField(document, "BankRecordID", getMetaField("BankRecordID").getStringValue(""), fieldTag));
        order.appendChild(createField(document, "CustomerBankRecordID", getMetaField("CustomerBankRecordID").getStringValue(""), fieldTag));
        order.appendChild(createField(document, "Account", getMetaField("Account").getStringValue(""), fieldTag));
        order.appendChild(createField(document, "ExportEmail", getMetaField("ExportEmail").getStringValue(""), fieldTag));
        order.appendChild(createField(document, "ExportPeriodCode", getMetaField("ExportPeriodCode").getStringValue(""), fieldTag));
        order.appendChild(createField(document, "ExportFormatCode", getMetaField("ExportFormatCode").getStringValue(""), fieldTag));
    }
}
