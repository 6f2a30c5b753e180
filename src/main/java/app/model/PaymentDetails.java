/*
 * A plain mutable holder for a payment's name, amount, reference, description and code, filled
 * through setters after the no-argument constructor.
 */
package app.model;

public class PaymentDetails {
    private String name;
    /**
     * A primitive double, so an unset amount reads as 0.0 rather than null.
     */
    private double amount;
    private String reference;
    private String description;
    private String code;

    public PaymentDetails() {
        super();
    }

    public String getName() {
        return name;
    }

    public double getAmount() {
        return amount;
    }

    public String getReference() {
        return reference;
    }

    public String getDescription() {
        return description;
    }

    public String getCode() {
        return code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setDate(Long time) {
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setNote(String mandatoryValues) {
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
