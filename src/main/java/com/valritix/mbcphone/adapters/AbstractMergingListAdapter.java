/*
 * setData appends to the existing list rather than replacing it. Each incoming group is checked
 * against everything already held, including items added earlier in the same call. For example,
 * holding A(10) and receiving [A(2), C, A(1)] leaves [A(13), C]. Non-group items are always
 * appended, and null input only triggers a refresh.
 */
package com.valritix.mbcphone.adapters;

import app.model.AmountGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Merges incoming AmountGroup items into already present groups with the same label.
 */
public abstract class AbstractMergingListAdapter<T> extends BaseDataAdapter<T> {

    private AmountGroup<?> findMergeTarget(String label) {
        for (T item : data) {
            if (item instanceof AmountGroup) {
                AmountGroup<?> group = (AmountGroup<?>) item;
                if (label.equals(group.getLabel())) {
                    return group;
                }
            }
        }
        return null;
    }

    @Override
    public void setData(Object data) {
        if (this.data == null) {
            // Created lazily so the first call has a list to append to.
            this.data = new ArrayList<T>();
        }
        if (data != null) {
            List<?> wideData = (List<?>) data;
            for (Object it : wideData) {
                if (it instanceof AmountGroup) {
                    AmountGroup<?> group = (AmountGroup<?>) it;
                    AmountGroup target = findMergeTarget(group.getLabel());
                    if (target != null) {
                        target.addTotals(group);
                        continue;
                    }
                }
                this.data.add((T) it);
            }
        }

        notifyDataSetChanged();
    }
}
