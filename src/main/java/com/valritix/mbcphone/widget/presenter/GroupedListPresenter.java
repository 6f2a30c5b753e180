/*
 * Shows document status categories from several groups as one flat list with summed counts, and
 * turns clicks into category callbacks. showGroups merges items by title, drops zero items, sorts
 * them and hands them to the adapter. onClick maps the clicked view's index tag back to the
 * adapter's category and forwards it to the listener set through setListener.
 */
package com.valritix.mbcphone.widget.presenter;

import android.view.View;

import app.account.PaymentFormatUtils;
import app.account.StatusColors;
import app.model.CountedItem;

import com.valritix.mbcphone.adapters.DocumentStatusCategoryAdapter;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.NonScrollableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupedListPresenter implements View.OnClickListener {

    private ItemSelectListener listener;
    private DocumentStatusCategoryAdapter adapter;

    public GroupedListPresenter(NonScrollableListView listView) {
        adapter = new DocumentStatusCategoryAdapter(listView.getContext());
        listView.setAdapter(adapter);
        // The presenter handles clicks itself, reading the clicked view's ITEM_INDEX tag in
        // onClick.
        listView.setOnItemClickListener(this);
    }

    /**
     * Builds a list of categories aggregated by items titles ignoring the groups.
     * Something line flat structure, collected from sub categories.
     */
    private List<CountedItem> mergeGroups(Map<String, List<CountedItem>> itemGroups) {
        if (itemGroups == null || itemGroups.isEmpty())
            return null;
        // Keyed by title. The merged items are new objects, so setters are never called on the
        // input items.
        Map<String, CountedItem> uniqueItems = new HashMap<>();
        for (List<CountedItem> group : itemGroups.values()) {
            for (CountedItem item : group) {
                CountedItem status = uniqueItems.get(item.getTitle());
                if (status != null) {
                    // Example: "Signed" with total 2 and priority 1 in one group and total 3 and
                    // priority 1 in another merge into one item with total 5 and priority 2.
                    int total = status.getTotal() + item.getTotal();
                    int priority = status.getPriority() + item.getPriority();
                    status.setCount(-1, total);
                    status.setPriority(priority);
                } else {
                    status = new CountedItem();
                    status.setTitle(item.getTitle());
                    status.setCount(-1, item.getTotal());
                    status.setPriority(item.getPriority());
                    uniqueItems.put(status.getTitle(), status);
                }
            }
        }
        // HashMap order is arbitrary, which is why showGroups sorts the result.
        return new ArrayList<>(uniqueItems.values());
    }


    /**
     * Show all groups of documents as a flat list
     */
    public void showGroups(Map<String, List<CountedItem>> groups) {
        List<CountedItem> categories = mergeGroups(groups);
        if (categories != null) {
            StatusColors.removeZeroItems(categories);
            Collections.sort(categories, PaymentFormatUtils.getByValueComparator());
        }
        // A null or empty input map reaches the adapter as null categories.
        adapter.setCategories(categories);
        adapter.notifyDataSetChanged();
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            Integer tag = (Integer) v.getTag(R.id.ITEM_INDEX);
            // Views without a non-negative index tag are ignored, as are indices the adapter maps
            // to a null category.
            if (tag == null || tag < 0)
                return;
            String category = adapter.getItem(tag);
            if (category == null)
                return;
            listener.onItemSelected(category);
        }
    }


    public interface ItemSelectListener {
        void onItemSelected(String category);
    }
}
