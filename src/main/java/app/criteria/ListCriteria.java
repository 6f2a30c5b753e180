/*
 * Keeps list filters together with a fixed array of items that is sorted in place when the object
 * is built. contains() looks values up in that sorted array by binary search. reset() picks the
 * first sorted item as the default selection, and isDefault() tells whether the filters still hold
 * their reset() values. fingerprint() covers the filters and the selection but not the items
 * array.
 */
package app.criteria;

import com.valritix.mbcphone.widget.fields.model.PeriodField;

import java.util.Arrays;
import java.util.Objects;

public class ListCriteria {
    private String key;
    private String code;
    private int pageNo;
    private String selected;
    private int total;
    private String category;
    private String region;
    private String status;
    private String label;
    private String period;
    private String title;
    private String note;
    private String scope;
    /**
     * The same array passed to the constructor, not a copy: sorting reorders the caller's array
     * too, and getItems() hands back that array. Its order must stay sorted for contains() to find
     * entries.
     */
    private final String[] items;

    public ListCriteria(String[] items) {
        this.items = items;
        // kept sorted so that contains() can use a binary search
        if (items != null) {
            Arrays.sort(items);
        }
    }

    public ListCriteria setKey(String value) {
        this.key = value;
        return this;
    }

    public ListCriteria setTitle(String value) {
        this.title = value;
        return this;
    }

    public ListCriteria setPageNo(int value) {
        this.pageNo = value;
        return this;
    }

    public ListCriteria setCategory(String value) {
        this.category = value;
        return this;
    }

    public ListCriteria setRegion(String value) {
        this.region = value;
        return this;
    }

    public int getTotal() {
        return this.total;
    }

    public String[] getItems() {
        return this.items;
    }

    public String getScope() {
        return this.scope;
    }

    public String getSelected() {
        return this.selected;
    }

    public String getNote() {
        return this.note;
    }

    public int fingerprint() {
        return Objects.hash(this.key, this.code, this.pageNo, this.selected, this.total, this.category, this.region, this.status, this.label, this.period, this.title, this.note, this.scope);
    }

    public String getLabel() {
        return this.label;
    }

    public String getStatus() {
        return this.status;
    }

    public String getPeriod() {
        return this.period;
    }

    public String getCode() {
        return this.code;
    }

    public String getKey() {
        return this.key;
    }

    public String getTitle() {
        return this.title;
    }

    public int getPageNo() {
        return this.pageNo;
    }

    public String getCategory() {
        return this.category;
    }

    public String getRegion() {
        return this.region;
    }

    public boolean contains(String value) {
        // A null array or null value gives false instead of an exception; binarySearch returns a
        // non-negative index only when an equal string exists. For items {b, a}, sorted to {a, b},
        // contains("b") finds index 1 and returns true; contains("c") gets a negative insertion
        // point and returns false.
        return this.items != null && value != null && Arrays.binarySearch(this.items, value) >= 0;
    }

    public boolean isDefault() {
        // True only in the state reset() leaves, except that selected and period are not checked,
        // so changing the selection or period keeps it true. pageNo must equal -1 and scope must
        // be ALL, so a fresh object before reset() (pageNo 0, scope null) is not default.
        return this.key == null && this.code == null && this.pageNo == -1 && this.total == 0 && this.category == null && this.region == null && this.status == null && this.label == null && this.title == null && this.note == null && "ALL".equals(this.scope);
    }

    public ListCriteria reset() {
        this.key = null;
        this.code = null;
        this.pageNo = -1;
        // A null or empty items array gives a null selection; otherwise it is the smallest item in
        // sort order, so {"b","a"} gives "a".
        this.selected = this.items == null || this.items.length <= 0 ? null : this.items[0];
        this.total = 0;
        this.category = null;
        this.region = null;
        this.status = null;
        this.label = null;
        this.period = PeriodField.PeriodType.PERIOD.toString();
        this.title = null;
        this.note = null;
        this.scope = "ALL";
        return this;
    }

    public ListCriteria setTotal(int value) {
        this.total = value;
        return this;
    }

    public ListCriteria setScope(String value) {
        this.scope = value;
        return this;
    }

    public ListCriteria setSelected(String value) {
        this.selected = value;
        return this;
    }

    public ListCriteria setNote(String value) {
        this.note = value;
        return this;
    }

    public ListCriteria setLabel(String value) {
        this.label = value;
        return this;
    }

    public ListCriteria setStatus(String value) {
        this.status = value;
        return this;
    }

    public ListCriteria setPeriod(String value) {
        this.period = value;
        return this;
    }

    public ListCriteria setCode(String value) {
        this.code = value;
        return this;
    }
}
