/*
 * Describes one signing key: its alias, confirmation method, size, short label, description and
 * whether it can sign right now. It travels as a Parcelable, and toString gives the label so the
 * key can be shown directly in lists. The enabled flag is not part of the parcel, so a copy read
 * from a Parcel always has enabled false.
 */
package com.valritix.mbcphone.structures;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Содержит информацию о ключе
 */

public class CryptoKeyInfo implements Parcelable {

	/**
	 *  Псевдоним ключа
	 */
	private String alias;

	/**
	 *  Тип ключа
	 */
	private ConfirmationMethod keyType;

	/**
	 *  Размер ключа
	 */
	private int keySize;

	/**
	 *  Короткое имя ключа
	 */
	private String label;

	/**
	 *  Описание ключа
	 */
	private String description;

	/**
	 *  Доступен ли ключ в данный момент для подписания
	 */
	private boolean enabled;

	public CryptoKeyInfo() {
		super();
		alias = "";
		keyType = ConfirmationMethod.NONE;
		// -1 marks a key size that has not been set yet.
		keySize = -1;
		label = "";
		description = "";
	}

	protected CryptoKeyInfo(Parcel in) {
		alias = in.readString();
		// The key type is written with writeSerializable and cast back here, so it must stay
		// Serializable.
		keyType = (ConfirmationMethod)in.readSerializable();
		keySize = in.readInt();
		label = in.readString();
		description = in.readString();
	}

	public static final Creator<CryptoKeyInfo> CREATOR = new Creator<CryptoKeyInfo>() {
		@Override
		public CryptoKeyInfo createFromParcel(Parcel in) {
			return new CryptoKeyInfo(in);
		}

		@Override
		public CryptoKeyInfo[] newArray(int size) {
			return new CryptoKeyInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public String   getAlias() {
		return alias;
	}

	/**
	 * Позволяет узнать возможность подписания документа данным ключом в данный момент.
	 *
	 * @return - true, если ключ доступен для подписания документа, иначе false.
	 */
	public boolean  isEnabled() {
		return enabled;
	}

	public String getDescription() {
		return description;
	}
	public ConfirmationMethod getKeyType() {
		return keyType;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setKeyType(ConfirmationMethod keyType) {
		this.keyType = keyType;
	}

	@Override
	public String toString() {
		// A null label is shown as an empty string, so toString never returns null.
		return label == null ? "" : label;
	}
	public void setLabel(String label) {
		this.label = label;
	}

	public void setKeySize(int keySize) {
		this.keySize = keySize;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the Parcel constructor exactly. enabled is not written.
		dest.writeString(alias);
		dest.writeSerializable(keyType);
		dest.writeInt(keySize);
		dest.writeString(label);
		dest.writeString(description);
	}
}
