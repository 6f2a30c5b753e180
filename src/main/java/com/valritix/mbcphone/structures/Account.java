/*
 * Holds one bank account as a plain record that moves between a database row and a ContentValues
 * map. readFromCursor fills the fields from the current Cursor row, except the customer and bank
 * names, which it takes from the ClientProfile's card link for the row's BranchesCustomers_ID.
 * toContentValues writes the fields back under the same column names, without ID, the currency
 * codes or the customer and bank names. hasSeizure and hasAccept turn the stored numeric flags
 * into booleans for callers.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Класс для представления счёта
 * 
 */
public class Account extends BaseStructure {
	
	/**
	 * Empty strings and zero amounts are the values toContentValues writes for an account that was
	 * never filled from a cursor.
	 */
	private String bankRecordId = "";
	/**
	 * A default of -1 is what toContentValues writes if no setter or readFromCursor has run.
	 */
	private int branchesCustomersId = -1;
	private int type = -1;
	private String typeName = "";
	private String accountNumber = "";
	private String name = "";
	private Currency currency = new Currency();
	/**
	 * A Long rather than a long, so a SQL NULL in AvailableBalanceDate survives the round trip as
	 * null instead of becoming 0.
	 */
	private Long availableBalanceDate = null;
	private double availableRest = 0.0;
	private double currentRest = 0.0;
	private double accountCreditAmount = 0.0;
	private double accountDebitAmount = 0.0;
	private String customerName = "";
	private String bankName = "";
	
	/**
	 * Defaults to -1, not 0; readFromCursor replaces it with whatever integer the row holds.
	 */
	private int displayInRequisites = -1;
	
	private String seizureCardWarningText = "";
	private double seizureAmount = 0.0;
	/**
	 * An int, not a double, and hasSeizure only tests it against 0.
	 */
	private int seizureWholeAmount = 0;
	private double seizureFilingAmount = 0.0;
	
	private int corpCardCount = 0;
	
	private String clientName = "";
	
	/**
	 * hasAccept treats exactly 1 as true, so this default of 0 reads as false.
	 */
	private int withAccept = 0;
	

	/**
	 * Fills the account from the current cursor row. Its customer and bank (their bank record ids, as
	 * the accounts list gives them) are not read from the row but from the profile's card link for
	 * BranchesCustomers_ID, so the profile must hold a
	 * link for that ID; the result of getCardLink is used without a null check.
	 */
	public void readFromCursor(Cursor cursor, ClientProfile profile) {
		// The row id is kept in memory, but toContentValues drops ID, so it is never written back
		// as a column value.
		setId(cursor.getInt(cursor.getColumnIndex("ID")));
		
		int branches_ID = cursor.getInt(cursor.getColumnIndex("BranchesCustomers_ID"));
		setBranchesCustomersId(branches_ID);
		
		// The card link is looked up twice with the same id, once for the customer and once for
		// the branch; both lookups must find a link or this line throws.
		setCustomerName(profile.getCardLink(branches_ID).getCustomer().getBankRecordId());
		
		setBankName(profile.getCardLink(branches_ID).getBranch().getBankRecordId());
		
		setBankRecordId(cursor.getString(cursor.getColumnIndex("BankRecordId")));
		setType(cursor.getInt(cursor.getColumnIndex("Type")));
		setTypeName(cursor.getString(cursor.getColumnIndex("TypeName")));
		setAccountNumber(cursor.getString(cursor.getColumnIndex("AccountNumber")));
		setName(cursor.getString(cursor.getColumnIndex("Name")));
		
		// Checking isNull first keeps a NULL column as null rather than relying on what getLong
		// returns for NULL, which Android leaves to the cursor implementation.
		final Long availableBalanceDate = cursor.isNull(cursor.getColumnIndex("AvailableBalanceDate")) ? null
				: cursor.getLong(cursor.getColumnIndex("AvailableBalanceDate"));
		setAvailableBalanceDate(availableBalanceDate);
		
		setAvailableRest(cursor.getDouble(cursor.getColumnIndex("AvailableRest")));
		setCurrentRest(cursor.getDouble(cursor.getColumnIndex("CurrentRest")));
		
		// Timestamps and version belong to the base structure and are set through its setters.
		setDateTimeCreate(cursor.getLong(cursor.getColumnIndex("DateTimeCreate")));
		setDateTimeLastUpdate(cursor.getLong(cursor.getColumnIndex("DateTimeLastUpdate")));
		setVersion(cursor.getString(cursor.getColumnIndex("Version")));
		// Replaces the default Currency built in the field initializer with one made from the
		// row's two currency columns.
		setCurrency(new Currency(cursor.getString(cursor.getColumnIndex("IsoCurrCode")), cursor
				.getString(cursor.getColumnIndex("CurrCode"))));
		setAccountCreditAmount(cursor.getDouble(cursor.getColumnIndex("AccountCreditAmount")));
		setAccountDebitAmount(cursor.getDouble(cursor.getColumnIndex("AccountDebitAmount")));
		
		setDisplayInRequisites(cursor.getInt(cursor.getColumnIndex("DisplayInRequisites")));
		setSeizureCardWarningText(cursor.getString(cursor.getColumnIndex("SeizureCardWarningText")));
		setSeizureAmount(cursor.getDouble(cursor.getColumnIndex("SeizureAmount")));
		setSeizureWholeAmount(cursor.getInt(cursor.getColumnIndex("SeizureWholeAmount")));
		setSeizureFilingAmount(cursor.getDouble(cursor.getColumnIndex("SeizureFilingAmount")));
		
		setCorpCardCount(cursor.getInt(cursor.getColumnIndex("CorpCardCount")));
		
		// The column is named AccountClientName, not ClientName; toContentValues writes it back
		// under the same name.
		setClientName(cursor.getString(cursor.getColumnIndex("AccountClientName")));
		
		setWithAccept(cursor.getInt(cursor.getColumnIndex("WithAccept")));
	}
	
	@Override
	public ContentValues toContentValues() {
		// super.toContentValues() fills the inherited values map first; this method then edits
		// that map and returns it.
		super.toContentValues();
		// Removing ID keeps the row id out of the written values, so they can be used for an
		// insert or update without setting the key column.
		values.remove("ID");
		values.put("BankRecordId", bankRecordId);
		values.put("BranchesCustomers_ID", branchesCustomersId);
		values.put("Type", type);
		values.put("TypeName", typeName);
		values.put("AccountNumber", accountNumber);
		values.put("Name", name);
		// A null date is put as a null value, which stores NULL in the column.
		values.put("AvailableBalanceDate", availableBalanceDate);
		values.put("AvailableRest", availableRest);
		values.put("CurrentRest", currentRest);
		values.put("AccountCreditAmount", accountCreditAmount);
		values.put("AccountDebitAmount", accountDebitAmount);
		values.put("DisplayInRequisites", displayInRequisites);
		values.put("SeizureCardWarningText", seizureCardWarningText);
		values.put("SeizureAmount", seizureAmount);
		values.put("SeizureWholeAmount", seizureWholeAmount);
		values.put("SeizureFilingAmount", seizureFilingAmount);
		
		values.put("CorpCardCount", corpCardCount);
		
		values.put("AccountClientName", clientName);
		
		values.put("WithAccept", withAccept);
		
		return values;
	}
	
	public String getClientName() {
		return clientName;
	}

	public String getName() {
		return name;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public int getType() {
		return type;
	}

	public double getAvailableRest() {
		return availableRest;
	}

	public String getBankRecordId() {
		return bankRecordId;
	}

	public String getBankName() {
		return bankName;
	}
	
	public int getBranchesCustomersId() {
		return branchesCustomersId;
	}

	public int getCorpCardCount() {
		return corpCardCount;
	}

	public Currency getCurrency() {
		return currency;
	}
	
	public double getCurrentRest() {
		return currentRest;
	}

	public String getCustomerName() {
		return customerName;
	}

	public int getDisplayInRequisites() {
		return displayInRequisites;
	}

	public double getSeizureAmount() {
		return seizureAmount;
	}

	public double getSeizureFilingAmount() {
		return seizureFilingAmount;
	}

	public int getSeizureWholeAmount() {
		return seizureWholeAmount;
	}
	
	/**
	 * True if any of the three seizure fields is non-zero; for example amount 0.0, whole 0 and
	 * filing 150.5 gives true, and all three at zero gives false.
	 */
	public boolean hasSeizure() {
		return seizureAmount != 0.0 || seizureWholeAmount != 0 || seizureFilingAmount != 0.0;
	}
	
	/**
	 * Only the value 1 counts; 0, -1 or 2 all give false.
	 */
	public boolean hasAccept() {
		return withAccept == 1;
	}
	/**
	 * Устанавливает наименование лицевого/карт. счета.
	 * @param clientName Наименование лицевого/карт. счета.
	 */
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public void setAccountCreditAmount(double accountCreditAmount) {
		this.accountCreditAmount = accountCreditAmount;
	}

	public void setAccountDebitAmount(double accountDebitAmount) {
		this.accountDebitAmount = accountDebitAmount;
	}

	public void setComment2(String comment2) {
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public void setAvailableRest(double availableRest) {
		this.availableRest = availableRest;
	}

	public void setBankRecordId(String bankRecordId) {
		this.bankRecordId = bankRecordId;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setBranchesCustomersId(int branchesCustomersId) {
		this.branchesCustomersId = branchesCustomersId;
	}

	public void setCorpCardCount(int corpCardCount) {
		this.corpCardCount = corpCardCount;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public void setCurrentRest(double currentRest) {
		this.currentRest = currentRest;
	}
	
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setDisplayInRequisites(int displayInRequisites) {
		this.displayInRequisites = displayInRequisites;
	}

	public void setAvailableBalanceDate(Long availableBalanceDate) {
		this.availableBalanceDate = availableBalanceDate;
	}

	public void setSeizureAmount(double seizureAmount) {
		this.seizureAmount = seizureAmount;
	}

	public void setSeizureCardWarningText(String seizureCardWarningText) {
		this.seizureCardWarningText = seizureCardWarningText;
	}

	public void setSeizureFilingAmount(double seizureFilingAmount) {
		this.seizureFilingAmount = seizureFilingAmount;
	}

	public void setSeizureWholeAmount(int seizureWholeAmount) {
		this.seizureWholeAmount = seizureWholeAmount;
	}

	public void setWithAccept(int withAccept) {
		this.withAccept = withAccept;
	}
	
	
}
