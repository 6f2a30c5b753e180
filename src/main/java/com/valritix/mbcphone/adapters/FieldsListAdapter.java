/*
 * A ListView adapter that builds a fresh field view for every form item through FieldUtils and
 * never reuses convertView. It remembers the last registered data-set observer. refreshField uses
 * that observer, when it is NonScrollableListView's own kind, to queue the changed position before
 * notifying.
 */
package com.valritix.mbcphone.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.util.FieldUtils;

import com.valritix.mbcphone.view.NonScrollableListView;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import form.FormItem;

import java.util.ArrayList;

import listeners.AttachmentEventListener;
import listeners.FieldsListener;

public class FieldsListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<FormItem> fields;
    private AttachmentEventListener binder;
    private FieldsListener callbacks;
    /**
     * Holds only the most recently registered observer; any unregister clears it.
     */
    private DataSetObserver observer;

    public FieldsListAdapter(Context context,
                             FieldsListener callbacks){
        this.context = context;
        this.callbacks = callbacks;
    }

    @Override
    public FormItem getItem(int position) {
        return fields.get(position);
    }

    public void refreshField(WidgetField field) {
        int pos;
        // A field tied to a dictionary is refreshed at its dictionary's position; lookup uses
        // equals.
        if (field.getDictionary() != null) {
            pos = fields.indexOf(field.getDictionary());
        } else {
            pos = fields.indexOf(field);
        }
        if (pos >= 0) {
            // Without NonScrollableListView's observer the refresh is skipped entirely, and
            // notifyDataSetChanged is not called.
            if (observer == null || !(observer instanceof NonScrollableListView.DataSetObserver)) {
                return;
            }
            ((NonScrollableListView.DataSetObserver) observer).enqueuePosition(pos);
            notifyDataSetChanged();
        }
    }

    public void setFields(ArrayList<FormItem> fields){
        this.fields = fields;
    }

    /**
     * Handed to every field view built afterwards; null if never set.
     */
    public void setBinder(AttachmentEventListener binder) {
        this.binder = binder;
    }

    @Override
    public int getCount() {
        return fields != null ? fields.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call builds a new view.
        return FieldUtils.createFieldView(context, getItem(position), callbacks, binder);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        this.observer = observer;
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        this.observer = null;
        super.unregisterDataSetObserver(observer);
    }
}
