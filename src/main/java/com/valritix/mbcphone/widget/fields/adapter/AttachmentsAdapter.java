/*
 * Fills a selectable list of document attachments, showing each one's name and an icon that sets
 * templates apart from ordinary attachments. Selection handling comes from SelectableListAdapter.
 * This adapter drops any earlier selection before a new one is made, and it maps each row's
 * content view and check view for the base class. All rows share one click listener, which is set
 * through setClickListener.
 */
package com.valritix.mbcphone.widget.fields.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.AttachmentItemBinding;
import app.util.ThemeUtils;

import com.valritix.mbcphone.adapters.SelectableListAdapter;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.DocumentAttachment;

public class AttachmentsAdapter extends SelectableListAdapter<DocumentAttachment> {

    private View.OnClickListener layoutClickListener;

    @Override
    public void select(int position) {
        // Empties selectedItems and redraws every row before delegating, so an earlier selection
        // is dropped before the new position reaches super.select.
        if (selectedItems != null && !selectedItems.isEmpty()) {
            selectedItems.clear();
            notifyDataSetChanged();
        }
        super.select(position);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.layoutClickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        AttachmentViewHolder vHolder = (AttachmentViewHolder)holder;
        DocumentAttachment attachment = data.get(position);
        Drawable icon = null;
        // An attachment whose IsTemplate meta field is "1" gets the new-document icon. Any other
        // value gets the clip icon. Each icon comes from the theme, with a bundled drawable as
        // fallback.
        if ("1".equals(attachment.getMetaField("IsTemplate").getValue())) {
            icon = ThemeUtils.loadDrawable(vHolder.binding.attachmentIcon.getContext(), R.string.key_newDocIcon, R.drawable.ic_doc);
        } else {
            icon = ThemeUtils.loadDrawable(vHolder.binding.attachmentIcon.getContext(), R.string.key_attachmentIcon, R.drawable.ic_clip);
        }
        // The name prefers FileName, falls back to Name, and becomes an empty string when neither
        // has a value.
        vHolder.binding.attachmentName.setText(attachment.getMetaField("FileName").getStringValue(attachment.getMetaField("Name").getStringValue("")));
        // The listener is set on every bind, so a listener set later through setClickListener
        // reaches a row the next time that row is bound.
        vHolder.binding.attachmentLayout.setOnClickListener(layoutClickListener);
        vHolder.binding.attachmentIcon.setImageDrawable(icon);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_attachment, parent, false);
        return new AttachmentViewHolder(view);
    }

    /**
     * Gives SelectableListAdapter the row layout as the content view and the delete-button
     * container as the check view.
     */
    static class AttachmentViewHolder extends RecyclerView.ViewHolder implements SelectableListAdapter.SelectableItemViews {

        private final AttachmentItemBinding binding;

        AttachmentViewHolder(View itemView) {
            super(itemView);
            binding = AttachmentItemBinding.bind(itemView);
        }

        @Override
        public View getContentView() {
            return binding.attachmentLayout;
        }

        @Override
        public View getCheckView() {
            return binding.deleteButtonContainer;
        }
    }
}
