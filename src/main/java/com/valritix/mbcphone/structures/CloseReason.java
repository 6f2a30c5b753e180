/*
 * Parcelable reason made of a code, a name and a position, with -1 as the default for both numbers
 * and an empty name by default. Reading and writing a Parcel use the same order: id, name,
 * position.
 */
package com.valritix.mbcphone.structures;

import android.os.Parcel;
import android.os.Parcelable;

public class CloseReason implements Parcelable {
	private int id = -1;// Код причины	
	private String name = "";// Название причины
	private int position = -1;
	
	
	public CloseReason() {
		super();
	}
	
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes; changing one side without the other puts
	 * values into the wrong fields.
	 */
	public CloseReason(Parcel in) {
		id = in.readInt();
		name = in.readString();
		position = in.readInt();
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeInt(position);
	}
	
	public static final Parcelable.Creator<CloseReason> CREATOR = new Creator<CloseReason>() {

		public CloseReason createFromParcel(Parcel source) {
			return new CloseReason(source);
		}

		public CloseReason[] newArray(int size) {
			return new CloseReason[size];
		}
	};
	
	
		 
	 public String getName() {
		return name;
	}

	public int getPosition() {
		return position;
	}

	public int getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Returns only the name, so a reason converted to a string shows its name; the result is null
	 * if setName(null) was called.
	 */
	@Override
	public String toString() {
		return name;
	}


	
	 
}
