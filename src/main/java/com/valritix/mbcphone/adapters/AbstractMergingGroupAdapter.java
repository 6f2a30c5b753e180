/*
 * After the base class stores an entry, its list of items is rebuilt so that AmountGroups with the
 * same label fold into the first such group. Each later duplicate adds its totals to that group
 * and is dropped. For example, [A(10), B(5), A(3)] becomes [A(13), B(5)]. The first group object
 * is changed in place. The entry is replaced and the view refreshed only when something was
 * merged.
 */
package com.valritix.mbcphone.adapters;

import app.model.AmountGroup;

import java.util.ArrayList;
import java.util.List;

import pair.NameValuePair;

public abstract class AbstractMergingGroupAdapter extends GroupedDataAdapter {

    /**
     * Searches only the items already copied into the new list and returns the first whose label
     * matches.
     */
    private AmountGroup<?> findMergeTarget(List<Object> data, String groupName) {
        for (Object item : data) {
            if (item instanceof AmountGroup) {
                AmountGroup<?> group = (AmountGroup<?>) item;
                if (groupName.equals(group.getLabel())) {
                    return group;
                }
            }
        }
        return null;
    }

    protected abstract boolean shouldMerge(String groupName);

    @Override
    public void replaceOrAppendItem(int index, Object item) {
        super.replaceOrAppendItem(index, item);
        NameValuePair<String, Object> entry = data.get(index);
        if (shouldMerge(entry.name)) {
            // The entry's value is assumed to be a List whenever shouldMerge accepts its name.
            List<Object> oldData = (List<Object>) entry.value;
            List<Object> newData = new ArrayList<Object>();
            for (Object it : oldData) {
                if (it instanceof AmountGroup) {
                    AmountGroup<?> group = (AmountGroup<?>) it;
                    AmountGroup target = findMergeTarget(newData, group.getLabel());
                    if (target != null) {
                        target.addTotals(group);
                        continue;
                    }
                }
                newData.add(it);
            }
            // The sizes differ only if at least one group was folded in; otherwise the entry is
            // left as the base class stored it.
            if (oldData.size() != newData.size()) {
                String groupName = entry.name;
                data.remove(index);
                data.add(index, new NameValuePair<String, Object>(groupName, newData));
                notifyDataSetChanged();
            }
        }
    }

}
