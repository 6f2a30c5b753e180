/*
 * Shows a whole form as one RecyclerView row. That row's NonScrollableListView is filled by a
 * FieldsListAdapter holding every form item. setFields stores the items and builds a name index of
 * every WidgetField, taking fields out of FieldGroups one level deep. refreshField finds the
 * single row through the layout manager and hands the field to that row's list adapter. Subclasses
 * only inflate the row layout. recyclerView is set when the adapter is attached, so refreshField
 * needs attachment first.
 */
package com.valritix.mbcphone.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.NonScrollableListView;
import com.valritix.mbcphone.widget.fields.model.FieldGroup;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import form.FormItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import listeners.FieldsListener;
import z0.FormAdapter;

public abstract class AbstractFieldsAdapter extends RecyclerView.Adapter implements FormAdapter {

    protected RecyclerView recyclerView;
    /**
     * A later field with the same name replaces the earlier entry.
     */
    protected Map<String, WidgetField> fieldsByName = new HashMap<String, WidgetField>();
    protected FieldsListener callbacks;
    protected ArrayList<FormItem> fields;

    public static class FieldsViewHolder extends RecyclerView.ViewHolder {

        NonScrollableListView fieldsList;

        FieldsViewHolder(View view) {
            super(view);
            fieldsList = view.findViewById(R.id.fieldsList);
        }
    }

    public void refreshField(WidgetField field){
        View child;
        // Returns without doing anything when row 0 is not laid out, for example before the first
        // bind.
        if((child = recyclerView.getLayoutManager().findViewByPosition(0))==null)
            return;
        final NonScrollableListView listView = child.findViewById(R.id.fieldsList);
        // The cast relies on onBindViewHolder having installed a FieldsListAdapter on this list.
        FieldsListAdapter adapter = (FieldsListAdapter) listView.getAdapter();
        adapter.refreshField(field);

    }

    public void setFields(ArrayList<FormItem> fields){
        this.fields = fields;
        fieldsByName.clear();
        if (fields != null) {
            for (FormItem i : fields) {
                if (i instanceof FieldGroup) {
                    // Only direct children of a group are indexed; groups nested inside groups are
                    // not walked.
                    for (WidgetField f : ((FieldGroup) i).getFields()) {
                        fieldsByName.put(f.getName(), f);
                    }
                } else if (i instanceof WidgetField) {
                    fieldsByName.put(i.getName(), (WidgetField) i);
                }
            }
        }
    }

    public void setCallbacks(FieldsListener callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public Map<String, WidgetField> getFieldsByName() {
        return fieldsByName;
    }

    @Override
    public int getItemCount() {
        // Any non-null list, even an empty one, yields exactly one row; null yields none.
        return fields != null ? 1 : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        FieldsViewHolder viewHolder = (FieldsViewHolder) holder;
        // A new list adapter is made on every bind, so callbacks set later only reach the list on
        // the next bind.
        FieldsListAdapter adapter = new FieldsListAdapter(viewHolder.fieldsList.getContext(), callbacks);
        viewHolder.fieldsList.setAdapter(adapter);
        adapter.setFields(fields);
        adapter.notifyDataSetChanged();
    }

}
