/*
 * Bundles four optional amount totals and a label with a list of items of type T, so that several
 * groups can be summed into one through addTotals. Equality and hashing use the four amounts and
 * the label but ignore the items, so two groups with the same totals and label are equal whatever
 * they hold. The hasAmount checks count null, zero and negative values as absent; -0.0 counts as
 * absent too, because Double.compare ranks it below 0.0.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AmountGroup<T> {
    private Double amountA;
    private Double amountB;
    private Double amountC;
    private Double amountD;
    private String label;
    private List<T> items;

    public AmountGroup(Double amountA, Double amountB, Double amountC, Double amountD, String label) {
        this.amountA = amountA;
        this.amountB = amountB;
        this.amountC = amountC;
        this.amountD = amountD;
        this.label = label;
        // Starts with an empty mutable list so that addTotals can append to it.
        this.items = new ArrayList<>();
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public String getLabel() {
        return label;
    }

    public Double getAmountA() {
        return amountA;
    }

    public Double getAmountB() {
        return amountB;
    }

    public Double getAmountC() {
        return amountC;
    }

    public Double getAmountD() {
        return amountD;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses an exact class match rather than instanceof, so an instance of a subclass never
        // equals a plain AmountGroup.
        if (AmountGroup.class != obj.getClass())
            return false;
        AmountGroup<?> other = (AmountGroup<?>) obj;
        return Objects.equals(amountA, other.amountA)
                && Objects.equals(amountB, other.amountB)
                && Objects.equals(amountC, other.amountC)
                && Objects.equals(amountD, other.amountD)
                && Objects.equals(label, other.label);
    }

    public boolean hasAmountA() {
        return amountA != null && Double.compare(amountA, 0) > 0;
    }

    public boolean hasAmountB() {
        return amountB != null && Double.compare(amountB, 0) > 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(amountA, amountB, amountC, amountD, label);
    }

    public boolean hasAmountC() {
        return amountC != null && Double.compare(amountC, 0) > 0;
    }

    public boolean hasAmountD() {
        return amountD != null && Double.compare(amountD, 0) > 0;
    }

    /**
     * Adds each non-null amount of group onto the matching amount here and appends group's items,
     * leaving group unchanged; a null amount in group is skipped, so if A here is 10, group A=null
     * keeps it at 10 and group A=2.5 makes it 12.5.
     */
    public void addTotals(AmountGroup<? extends T> group) {
        if (group.amountA != null) {
            amountA += group.amountA;
        }
        if (group.amountB != null) {
            amountB += group.amountB;
        }
        if (group.amountC != null) {
            amountC += group.amountC;
        }
        if (group.amountD != null) {
            amountD += group.amountD;
        }
        if (group.items != null) {
            items.addAll(group.items);
        }
    }
}
