/*
 * Models a utility-payment document as a BaseStructure bound to the type "ZHKUPayment". The
 * no-argument constructor seeds default field values, and the Parcel constructor and CREATOR
 * rebuild it from a Parcel.
 */
package com.valritix.mbcphone.structures;

import android.os.Parcel;
import android.os.Parcelable;

public class ZHKUPayment extends BaseStructure {

	public ZHKUPayment() {
		super();
		bindType("ZHKUPayment");

		// Text fields start as "", PayPeriod starts as null, the two Add ids start as integer 0
		// and ConsumerType starts as the string "1".
		setFieldValue("DocumentId", "");
		setFieldValue("PayPeriod", null);
		setFieldValue("ZHKUId", "");
		setFieldValue("CommonPersonalAccount", "");
		setFieldValue("PlacementUniqueId", "");
		setFieldValue("PlacementNumber", "");
		setFieldValue("RoomNumber", "");
		setFieldValue("PhysicalPersonName", "");
		setFieldValue("LegalPersonINN", "");
		setFieldValue("GroundFinalValue", "");
		setFieldValue("AddDocumentId", 0);
		setFieldValue("AddZHKUId", 0);
		setFieldValue("ConsumerType", "1");
	}

	public ZHKUPayment(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<ZHKUPayment> CREATOR = new Parcelable.Creator<ZHKUPayment>() {
		public ZHKUPayment createFromParcel(Parcel in) {
			return new ZHKUPayment(in);
		}

		public ZHKUPayment[] newArray(int size) {
			return new ZHKUPayment[size];
		}
	};
}
