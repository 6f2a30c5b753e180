/*
 * Holds plain data about a card reader: its index, PIN length limits, manufacturer, description,
 * label, model and serial number, set and read through getters and setters. It is not Parcelable.
 */
package com.valritix.mbcphone.structures;

public class CryptoReaderInfo {

	/**
	 * Fields start at 0 or null until their setters are called, and nothing checks that the
	 * minimum PIN length is no greater than the maximum.
	 */
	private int iIndex;
	private int iMaxPINLength;
	private int iMinPINLength;
	private String sManufacturer;
	private String sReaderDescription;
	private String sReaderLabel;
	private String sReaderModel;
	private String sSerialNumber;

	public int getIndex() {
		return iIndex;
	}
	public String getManufacturer() {
		return sManufacturer;
	}
	public int getMaxPINLength() {
		return iMaxPINLength;
	}
	public int getMinPINLength() {
		return iMinPINLength;
	}
	public String getReaderDescription() {
		return sReaderDescription;
	}
	public String getReaderLabel() {
		return sReaderLabel;
	}
	public String getReaderModel() {
		return sReaderModel;
	}
	@SuppressWarnings("unused")
	public String getSerialNumber() {
		return sSerialNumber;
	}
	public void setIndex(int iIndex) {
		this.iIndex = iIndex;
	}
	public void setManufacturer(String sManufacturer) {
		this.sManufacturer = sManufacturer;
	}
	public void setMaxPINLength(int iMaxPINLength) {
		this.iMaxPINLength = iMaxPINLength;
	}
	public void setMinPINLength(int iMinPINLength) {
		this.iMinPINLength = iMinPINLength;
	}
	public void setReaderDescription(String sReaderDescription) {
		this.sReaderDescription = sReaderDescription;
	}
	public void setReaderLabel(String sReaderLabel) {
		this.sReaderLabel = sReaderLabel;
	}
	public void setReaderModel(String sReaderModel) {
		this.sReaderModel = sReaderModel;
	}
	public void setSerialNumber(String sSerialNumber) {
		this.sSerialNumber = sSerialNumber;
	}

	@Override
	public String  toString() {
		// Null fields are printed as "null". For example, index 0, description "X" and no serial
		// give "0 X (Serial: null)".
		return iIndex + " " + sReaderDescription + " (Serial: " + sSerialNumber + ")";
	}

}
