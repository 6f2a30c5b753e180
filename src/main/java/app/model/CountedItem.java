/*
 * List item that keeps one count per type and reports their sum.
 */
package app.model;

import android.util.SparseIntArray;

/**
 * Listview item that contains related items count by type.
 */
public class CountedItem extends ListItem {
    private SparseIntArray counts = new SparseIntArray();

    public boolean containsKey(int type) {
        return counts.indexOfKey(type) >= 0;
    }

    /**
     * Adds every stored count; an item with no counts gives 0.
     */
    public int getTotal() {
        int total = 0;
        for (int i = 0; i < counts.size(); i++) {
            total += counts.valueAt(i);
        }
        return total;
    }

    /**
     * Setting a type again replaces its count instead of adding to it.
     */
    public void setCount(int type, int value) {
        counts.put(type, value);
    }

    /**
     * The note is discarded.
     */
    public void setNote(String note) {
        // ignore
    }
}
