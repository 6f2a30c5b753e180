/*
 * Statement request and summary values for one account: opening and closing balances, debit and
 * credit sums and totals, incoming and outgoing amounts, a current balance, a minimum amount, an
 * optional date range and a details flag. It extends BaseStructure and adds its own fields after
 * the base ones in the parcel. Both the Parcel constructor and writeToParcel handle the superclass
 * part first, then the same fields in the same order.
 */
package com.valritix.mbcphone.structures;

import android.os.Parcel;
import android.os.Parcelable;

public class StatementParams extends BaseStructure {

    public static final Parcelable.Creator<StatementParams> CREATOR = new Parcelable.Creator<StatementParams>() {

        public StatementParams createFromParcel(Parcel parcel) {
            return new StatementParams(parcel);
        }

        public StatementParams[] newArray(int i) {
            return new StatementParams[i];
        }
    };

    /**
     * All amounts default to 0.0, so an unset value cannot be told apart from a real zero.
     */
    private double openingBalance = 0.0d;
    private double closingBalance = 0.0d;
    private double debitSum = 0.0d;
    private double creditSum = 0.0d;
    private double incomingAmount = 0.0d;
    private double outgoingAmount = 0.0d;
    private double debitTotal = 0.0d;
    private double creditTotal = 0.0d;
    private double balance = 0.0d;
    private double minAmount = 0.0d;
    /**
     * dateFrom and dateTo are null until set, meaning no bound. They go through
     * writeValue/readValue so the null survives parcelling.
     */
    private Long dateFrom = null;
    private Long dateTo = null;
    private boolean hasDetails = false;

    public StatementParams() {
    }

    /**
     * super(parcel) must run first because writeToParcel writes the base data before these fields.
     * The reads below mirror the writes one-for-one; reordering either side corrupts every later
     * value.
     */
    public StatementParams(Parcel parcel) {
        super(parcel);
        this.openingBalance = parcel.readDouble();
        this.closingBalance = parcel.readDouble();
        this.debitSum = parcel.readDouble();
        this.creditSum = parcel.readDouble();
        this.incomingAmount = parcel.readDouble();
        this.outgoingAmount = parcel.readDouble();
        this.debitTotal = parcel.readDouble();
        this.creditTotal = parcel.readDouble();
        this.balance = parcel.readDouble();
        this.minAmount = parcel.readDouble();
        this.dateFrom = (Long) parcel.readValue(Long.class.getClassLoader());
        this.dateTo = (Long) parcel.readValue(Long.class.getClassLoader());
        // Only a byte equal to 1 gives true, matching the 1/0 byte that writeToParcel writes.
        this.hasDetails = parcel.readByte() == 1;
    }

    public double getDebitSum() {
        return debitSum;
    }

    public double getDebitTotal() {
        return debitTotal;
    }

    public double getCreditSum() {
        return creditSum;
    }

    public double getCreditTotal() {
        return creditTotal;
    }

    public double getOutgoingAmount() {
        return outgoingAmount;
    }

    public double getClosingBalance() {
        return closingBalance;
    }

    public double getIncomingAmount() {
        return incomingAmount;
    }

    public double getOpeningBalance() {
        return openingBalance;
    }

    public void setDebitSum(double debitSum) {
        this.debitSum = debitSum;
    }

    public void setDebitTotal(double debitTotal) {
        this.debitTotal = debitTotal;
    }

    public void setCreditSum(double creditSum) {
        this.creditSum = creditSum;
    }

    public void setCreditTotal(double creditTotal) {
        this.creditTotal = creditTotal;
    }

    public void setDateTo(Long dateTo) {
        this.dateTo = dateTo;
    }

    public void setMinAmount(double minAmount) {
        this.minAmount = minAmount;
    }

    public void setOutgoingAmount(double outgoingAmount) {
        this.outgoingAmount = outgoingAmount;
    }

    public void setClosingBalance(double closingBalance) {
        this.closingBalance = closingBalance;
    }

    public void setHasDetails(boolean hasDetails) {
        this.hasDetails = hasDetails;
    }

    public void setDateFrom(Long dateFrom) {
        this.dateFrom = dateFrom;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setIncomingAmount(double incomingAmount) {
        this.incomingAmount = incomingAmount;
    }

    public void setOpeningBalance(double openingBalance) {
        this.openingBalance = openingBalance;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeDouble(openingBalance);
        parcel.writeDouble(closingBalance);
        parcel.writeDouble(debitSum);
        parcel.writeDouble(creditSum);
        parcel.writeDouble(incomingAmount);
        parcel.writeDouble(outgoingAmount);
        parcel.writeDouble(debitTotal);
        parcel.writeDouble(creditTotal);
        parcel.writeDouble(balance);
        parcel.writeDouble(minAmount);
        parcel.writeValue(dateFrom);
        parcel.writeValue(dateTo);
        // A boolean is packed as one byte, 1 for true and 0 for false.
        parcel.writeByte((byte) (hasDetails ? 1 : 0));
    }
}
