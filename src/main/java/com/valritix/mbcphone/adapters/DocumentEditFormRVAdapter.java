/*
 * Renders a document form as a list of field-group cards, each holding a nested list of that
 * group's form items. setData stores the full sorted group map and derives visibleGroups from the
 * groups whose isVisible is true. Adapter positions index into visibleGroups' key order, which is
 * recomputed as a list on each lookup. Tapping a header arrow flips the group's expanded flag,
 * animates the arrow and rebinds that row after the animation. refreshField updates one field in
 * place when its card is on screen, and the attach and detach callbacks set and clear the
 * RecyclerView and Handler these paths use.
 */
package com.valritix.mbcphone.adapters;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.NonScrollableListView;
import com.valritix.mbcphone.view.transition.Rotate;
import com.valritix.mbcphone.widget.fields.model.GroupField;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import form.FormItem;
import androidx.core.content.ContextCompat;
import listeners.AttachmentEventListener;
import listeners.FieldsListener;
import z0.FormAdapter;
import app.util.BitmapUtils;
import app.util.ThemeUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class DocumentEditFormRVAdapter extends RecyclerView.Adapter implements FormAdapter {
    /**
     * The subset of allGroups whose keys were visible at the last rebuild. It is null until
     * setData, and getItemCount treats null as empty.
     */
    private SortedMap<GroupField, ArrayList<FormItem>> visibleGroups;
    /**
     * The full group map from setData. rebuildVisibleGroups reads it, so setData must come before
     * refreshData or a direct rebuild.
     */
    private SortedMap<GroupField, ArrayList<FormItem>> allGroups;
    private FieldsListener fieldEventListener;
    private Map<String, WidgetField> fieldsByKey;
    private AttachmentEventListener fieldValueProvider;
    /**
     * Main-thread handler, created on attach and cleared on detach. It schedules the delayed row
     * redraw after an arrow tap.
     */
    private Handler handler;
    /**
     * Non-null only while attached. refreshField and the delayed redraw check it before touching
     * rows.
     */
    private RecyclerView recyclerView;

    private View.OnClickListener arrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The tag was set in updateArrow during bind, so it holds the row position at that
            // moment.
            int numItem = (int) v.getTag(R.id.ITEM_INDEX);

            // Position n maps to the n-th key in visibleGroups' sorted order; for example, tag 2
            // picks the third visible group.
            final GroupField group = new ArrayList<>(visibleGroups.keySet()).get(numItem);
            boolean stateExpanded = !group.isExpanded();
            group.setExpanded(stateExpanded);

            // The rotation animates over 300 ms, and the redraw below waits the same 300 ms so the
            // row is not rebound mid-animation.
            Transition rotateTr = new Rotate().addTarget(v).setDuration(300);
            TransitionManager.beginDelayedTransition((ViewGroup) v.getParent(), rotateTr);
            // An expanded group shows the arrow at 0 degrees and a collapsed one at 180, which
            // matches what updateArrow sets on the next bind.
            v.setRotation(stateExpanded ? 0F : 180F);

            handler.postDelayed(() -> redrawItem(numItem), 300);
        }

        private void redrawItem(int position) {
            // Skips the redraw if the adapter was detached during the 300 ms delay.
            if (recyclerView != null) {
                notifyItemChanged(position);
            }
        }
    };

    public int indexOfGroup(GroupField gf) {
        // Returns -1 for a hidden or unknown group, since only visible groups have positions.
        return new ArrayList<>(visibleGroups.keySet()).indexOf(gf);
    }

    public void refreshField(WidgetField wf) {
        final int index = indexOfGroup(wf.getGroupField());
        if (index >= 0 && recyclerView != null) {
            // findViewByPosition returns null when that row is not laid out, for example when it
            // has been scrolled away.
            View view = recyclerView.getLayoutManager().findViewByPosition(index);
            if (view == null) {
                // An off-screen row is rebound later, which builds a fresh nested adapter from the
                // current data.
                notifyItemChanged(index);
            } else {
                NonScrollableListView listView = view.findViewById(R.id.fieldsList);
                // An on-screen card updates the one field through its existing FieldsListAdapter
                // instead of rebuilding the whole card.
                FieldsListAdapter adapter = (FieldsListAdapter) listView.getAdapter();

                adapter.refreshField(wf);
            }
        }
    }

    public void setData(SortedMap<GroupField, ArrayList<FormItem>> groups,
                        Map<String, WidgetField> fieldsByKey) {
        allGroups = groups;
        this.fieldsByKey = fieldsByKey;

        // Only rebuilds the visible subset and sends no notification, so callers must trigger a
        // redraw after setData.
        rebuildVisibleGroups();
    }

    public void setFieldEventListener(FieldsListener listener) {
        this.fieldEventListener = listener;
    }

    public void setFieldValueProvider(AttachmentEventListener provider) {
        this.fieldValueProvider = provider;
    }

    private void updateArrow(ImageView arrow, int position, boolean state) {
        Drawable arrowDrawable = ContextCompat.getDrawable(arrow.getContext(), R.drawable.ic_arrow_down);
        if (arrowDrawable != null) {
            // mutate() gives this drawable its own state, so tinting it does not change other
            // drawables loaded from the same resource.
            arrowDrawable = arrowDrawable.mutate();
            int arrowColor = ThemeUtils.resolveThemeColor(
                    arrow.getContext(),
                    R.string.key_blockHeaderTextColor,
                    R.color.block_header_icon_color);
            BitmapUtils.tintDrawable(arrowDrawable, arrowColor);
            arrow.setImageDrawable(arrowDrawable);
            arrow.setRotation(state ? 0F : 180F);
        }

        // The position tag is set even when the drawable could not be loaded, so the click handler
        // can still find the group.
        arrow.setTag(R.id.ITEM_INDEX, position);
    }

    /**
     * Redraws the form after its fields' visibility or values changed.
     */
    public void refreshData() {
        rebuildVisibleGroups();
        notifyDataSetChanged();
    }

    public void rebuildVisibleGroups() {
        // Reusing allGroups' comparator keeps visible groups in the same order as the full map.
        // The item lists are shared, not copied, so edits to them show in both maps.
        visibleGroups = new TreeMap<>(allGroups.comparator());
        for (SortedMap.Entry<GroupField, ArrayList<FormItem>> entry : allGroups.entrySet()) {
            if (entry.getKey().isVisible()) {
                visibleGroups.put(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public Map<String, WidgetField> getFieldsByKey() {
        return fieldsByKey;
    }

    @Override
    public int getItemCount() {
        // Returns zero before setData, so the RecyclerView can attach early with nothing to show.
        return visibleGroups == null ? 0 : visibleGroups.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // Posting to the main looper makes the delayed redraw run on the UI thread, where
        // notifyItemChanged must be called.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FieldsGroupViewHolder p = (FieldsGroupViewHolder) holder;
        // Copies the key set to a list on every bind to reach the group at this position. The cost
        // grows with the number of visible groups.
        final GroupField currentGroup = new ArrayList<>(visibleGroups.keySet()).get(position);
        p.groupHeader.setVisibility(
                TextUtils.isEmpty(currentGroup.getDescription()) ? View.GONE : View.VISIBLE);

        p.listView.setVisibility(currentGroup.isExpanded() ? View.GONE : View.VISIBLE);

        // Title and arrow are set up only for groups with a description. Other groups hide the
        // header above, so a recycled holder's stale title stays out of view.
        if (!TextUtils.isEmpty(currentGroup.getDescription())) {
            p.titleTextView.setText(currentGroup.getDescription().toUpperCase());
            updateArrow(p.arrow, position, currentGroup.isExpanded());
            p.arrow.setOnClickListener(arrowClickListener);
        }
        ArrayList<FormItem> items = visibleGroups.get(currentGroup);
        // A new FieldsListAdapter is made on every bind, so the nested list always reflects the
        // group's current items and the current listeners.
        FieldsListAdapter adapter = new FieldsListAdapter(p.listView.getContext(), fieldEventListener);
        adapter.setBinder(fieldValueProvider);
        p.listView.setAdapter(adapter);

        // Fields are set after the adapter is attached to the list, and the explicit notify makes
        // the nested list redraw with them.
        adapter.setFields(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.document_fields_group_card, parent, false);
        return new FieldsGroupViewHolder(v);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Clearing both makes refreshField and any still-pending redraw skip their work, since
        // both check recyclerView first.
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
        handler = null;
    }

    public static class FieldsGroupViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.fieldsList)
        NonScrollableListView listView;
        @BindView(R.id.title)
        TextView titleTextView;
        @BindView(R.id.arrow)
        ImageView arrow;
        @BindView(R.id.groupHeader)
        LinearLayout groupHeader;

        FieldsGroupViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
