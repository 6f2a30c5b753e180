/*
 * Holds one bank branch record (names, codes, correspondent account, place, address and time zone)
 * together with its customers and accounts, on top of BaseStructure bound to the "Branches" type.
 * Fields are filled through setters and read through getters. toBranchContentValues turns them
 * into a ContentValues row; the customers and accounts lists are not put into that row.
 * getFirstAccount gives the first entry of the accounts list, or null.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;

import app.model.CertificateSubject;

import java.util.ArrayList;
import java.util.List;

public class Branch extends BaseStructure {
	
	/**
	 * Короткое имя 
	 */
	private String nameShort = "";
	/**
	 * Краткое наименование на заданном языке 
	 */
	private String nameShortInt = "";
	/**
	 * Бик
	 */
	private String bic = "";
	/**
	 * Идентификатор филиала
	 */
	private String bankRecordId = "";
	/**
	 * Полное наименование
	 */
	private String paymentName = "";
	/**
	 * Полное наименование на заданном языке
	 */
	private String paymentNameInt = "";
	/**
	 * Полное наименование филиала банка  
	 */
	private String paymentGluedName = "";
	/**
	 * Кор счет
	 */
	private String corrAccount = ""; 
	/**
	 * Краткое обозначение вида пункта 
	 */
	private String placeType = "";
	/**
	 * Наименование пункта 
	 * 
	 */
	private String place = "";
	/**
	 * Наименование пункта на заданном языке
	 */
	private String placeInt = "";
	/**
	 * Written to the row under the key "SWIFTcode".
	 */
	private String swiftCode = "";
	/**
	 * Цифровой код страны
	 */
	private String numericalCodeCountry = "";
	/**
	 * Буквенный код страны
	 */
	private String letterCodeCountry = "";
	/**
	 * Адрес
	 */
	private String address = "";
	/**
	 * Адрес на заданном языке
	 */
	private String addressInt = "";
	/**
	 * Тип записи
	 */
	private String type = "";
	
	/**
	 * Stays 0 until setTimeZone is called, and is stored as an int under "TimeZone".
	 */
	private int timeZone;
	
	/**
	 * Filled only through addCustomer.
	 */
	private List<Customer> customers = new ArrayList<Customer>();
	
	/**
	 * setAccounts replaces this list with the caller's own list object, which may be null;
	 * getFirstAccount handles both the null and the empty case.
	 */
	private List<CertificateSubject> accounts = new ArrayList<CertificateSubject>();
	
	public void addCustomer(Customer contr) {
		customers.add(contr);
	}
	
	public String getAddressInt() {
		return addressInt;
	}
	
	public String getBic() {
		return bic;
	}

	public String getBankRecordId() {
		return bankRecordId;
	}
	
	/**
	 * The base constructor gets 0L for both of its long arguments, and the structure is bound to
	 * the "Branches" type.
	 */
	public Branch(int structCode, String userFullName) {
		super(structCode, userFullName, 0L, 0L);
		bindType("Branches");
	}
	
	public Branch() {
		// Delegates with code 0 and an empty user name.
		this(0, "");
	}
	
	/**
	 * Relies on super.toContentValues() to fill the inherited values object. That object is edited
	 * in place and returned, so the caller gets the shared instance rather than a copy.
	 */
	public ContentValues toBranchContentValues() {
		super.toContentValues();
		// ID is removed before the branch fields are added and the two timestamp keys after them,
		// so none of the three reaches the returned row.
		values.remove("ID");
		values.put("NameShort", nameShort);
		values.put("NameShortInt", nameShortInt);
		values.put("BIC", bic);
		values.put("BankRecordId", bankRecordId);
		values.put("PaymentName", paymentName);
		values.put("PaymentNameInt", paymentNameInt);
		values.put("PaymentGluedName", paymentGluedName);
		values.put("CorrAccount", corrAccount);	
		values.put("PlaceType", placeType);
		values.put("Place", place);		
		values.put("PlaceInt", placeInt);	
		values.put("SWIFTcode", swiftCode);	
		values.put("NumericalCodeCountry", numericalCodeCountry);	
		values.put("LetterCodeCountry", letterCodeCountry);	
		values.put("Address", address);	
		values.put("AddressInt", addressInt);	
		values.put("Type", type);	
		values.put("TimeZone", timeZone);	
		values.remove("DateTimeCreate");
		values.remove("DateTimeLastUpdate");
		return values;
	}

	public String getCorrAccount() {
		return corrAccount;
	}

	public CertificateSubject getFirstAccount() {
		// Returns null when the list is null or empty, and otherwise the element at index 0.
		return (accounts == null || accounts.isEmpty()) ? null : accounts.get(0);
	}

	public String getNameShort() {
		return nameShort;
	}

	public String getNameShortInt() {
		return nameShortInt;
	}

	public String getPaymentGluedName() {
		return paymentGluedName;
	}

	public String getPaymentName() {
		return paymentName;
	}

	public String getPlace() {
		return place;
	}

	public String getPlaceType() {
		return placeType;
	}

	public String getSwiftCode() {
		return swiftCode;
	}

	public String getType() {
		return type;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAddressInt(String addressInt) {
		this.addressInt = addressInt;
	}

	public void setBic(String bic) {
		this.bic = bic;
	}

	public void setBankRecordId(String bankRecordId) {
		this.bankRecordId = bankRecordId;
	}

	public void setCorrAccount(String corrAccount) {
		this.corrAccount = corrAccount;
	}

	public void setAccounts(List<CertificateSubject> accounts) {
		this.accounts = accounts;
	}

	public void setLetterCodeCountry(String letterCodeCountry) {
		this.letterCodeCountry = letterCodeCountry;
	}

	public void setNameShort(String nameShort) {
		this.nameShort = nameShort;
	}

	public void setNameShortInt(String nameShortInt) {
		this.nameShortInt = nameShortInt;
	}

	public void setNumericalCodeCountry(String numericalCodeCountry) {
		this.numericalCodeCountry = numericalCodeCountry;
	}

	public void setPaymentGluedName(String paymentGluedName) {
		this.paymentGluedName = paymentGluedName;
	}

	public void setPaymentName(String paymentName) {
		this.paymentName = paymentName;
	}

	public void setPaymentNameInt(String paymentNameInt) {
		this.paymentNameInt = paymentNameInt;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public void setPlaceInt(String placeInt) {
		this.placeInt = placeInt;
	}

	public void setPlaceType(String placeType) {
		this.placeType = placeType;
	}

	public void setSwiftCode(String swiftCode) {
		this.swiftCode = swiftCode;
	}

	public void setTimeZone(int timeZone) {
		this.timeZone = timeZone;
	}

	public void setType(String type) {
		this.type = type;
	}



}
