/*
 * Groups RemoteCorresp entries and presents the first entry's INN, tax reason code, legal address,
 * short name and traffic-light data as the group's own. While the list is empty, the getters
 * return null and the setters do nothing. A group built with the no-argument constructor therefore
 * needs addCorresp before its setters have any effect. The whole list is written to and read from
 * a Parcel as a typed list.
 */
package com.valritix.mbcphone.structures;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Класс группы контрагентов.
 */
public class ContractorsGroup implements Parcelable {

	/**
	 * Only the first element feeds the getters and setters; later elements are reachable only
	 * through getCorresps.
	 */
	private List<RemoteCorresp> corresps;
	
	public ContractorsGroup() {
		// Starts with capacity 1 and grows as addCorresp adds entries.
		corresps = new ArrayList<RemoteCorresp>(1);
	}
	
	public ContractorsGroup(RemoteCorresp corresp) {
		this();
		addCorresp(corresp);
	}
	
	
	private RemoteCorresp getFirstCorresp() {
		return corresps.isEmpty() ? null : corresps.get(0);
	}
	
	public void addCorresp(RemoteCorresp corresp) {
		corresps.add(corresp);
	}

	public String getInn() {
		RemoteCorresp corresp = getFirstCorresp();
		return corresp != null ? corresp.getInn() : null;
	}

	public String getFiscalReasonCode() {
		RemoteCorresp corresp = getFirstCorresp();
		return corresp != null ? corresp.getFiscalReasonCode() : null;
	}


	@Override
	public int describeContents() {
		return 0;
	}


	public String getLegalAddress() {
		RemoteCorresp corresp = getFirstCorresp();
		return corresp != null ? corresp.getLegalAddress() : null;
	}


	public String getNameShort() {
		RemoteCorresp corresp = getFirstCorresp();
		return corresp != null ? corresp.getNameShort() : null;
	}


	/**
	 * Returns the internal list itself, so changes made through it change the group.
	 */
	public List<RemoteCorresp> getCorresps() {
		return corresps;
	}

	public String getTrafficLightColorCode() {
		RemoteCorresp corresp = getFirstCorresp();
		return corresp != null ? corresp.getTrafficLightColorCode() : null;
	}


	public String getTrafficLightShortReportText() {
		RemoteCorresp corresp = getFirstCorresp();
		return corresp != null ? corresp.getTrafficLightShortReportText() : null;
	}


	public void setInn(String value) {
		RemoteCorresp corresp = getFirstCorresp();
		if (corresp != null) {
			corresp.setInn(value);
		}
	}

	public void setFiscalReasonCode(String value) {
		RemoteCorresp corresp = getFirstCorresp();
		if (corresp != null) {
			corresp.setFiscalReasonCode(value);
		}
	}

	public void setLegalAddress(String value) {
		RemoteCorresp corresp = getFirstCorresp();
		if (corresp != null) {
			corresp.setLegalAddress(value);
		}
	}

	public void setNameShort(String value) {
		RemoteCorresp corresp = getFirstCorresp();
		if (corresp != null) {
			corresp.setNameShort(value);
		}
	}

	protected ContractorsGroup(Parcel in) {
		// Restores the list with RemoteCorresp.CREATOR, matching the writeTypedList call in
		// writeToParcel.
		corresps = in.createTypedArrayList(RemoteCorresp.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(corresps);
	}

	public static final Creator<ContractorsGroup> CREATOR = new Creator<ContractorsGroup>() {
		@Override
		public ContractorsGroup createFromParcel(Parcel in) {
			return new ContractorsGroup(in);
		}

		@Override
		public ContractorsGroup[] newArray(int size) {
			return new ContractorsGroup[size];
		}
	};
}
