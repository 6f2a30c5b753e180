/*
 * Holds a category summary shown as a pie chart. The currency is fixed in the constructor, while
 * items and total are set afterwards and stay null and zero until then.
 */
package app.model;

import com.valritix.mbcphone.structures.Currency;

import java.util.List;

/**
 * Category summary report with its currency and total amount.
 */
public class CategoryReport {
    private Currency currency;
    /**
     * Must be set before PieChartBuilder.build, which iterates it without a null check.
     */
    private List<CategoryItem> items;
    private double total;

    public CategoryReport(Currency currency) {
        this.currency = currency;
    }

    public List<CategoryItem> getItems() {
        return items;
    }

    public Currency getCurrency() {
        return currency;
    }

    public double getTotal() {
        return total;
    }

    public void setItems(List<CategoryItem> items) {
        this.items = items;
    }

    /**
     * Accepts a page number and discards it; nothing is stored.
     */
    public void setPageNumber(int pageNumber) {
        // ignore
    }

    public void setTotal(double total) {
        this.total = total;
    }

    /**
     * One pie slice; PieChartBuilder looks up categoryId for the slice color and uses the color
     * for category 5 when the id has no entry.
     */
    public static class CategoryItem {
        private Currency currency;
        private String label;
        /**
         * Narrowed to float when it becomes a pie entry, so large or precise amounts lose digits.
         */
        private double amount;
        private int categoryId;

        public CategoryItem(Currency currency) {
            this.currency = currency;
        }

        public double getAmount() {
            return amount;
        }

        public int getCategoryId() {
            return categoryId;
        }

        public String getLabel() {
            return label;
        }

        public Currency getCurrency() {
            return currency;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setCategoryId(int categoryId) {
            this.categoryId = categoryId;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }
}
