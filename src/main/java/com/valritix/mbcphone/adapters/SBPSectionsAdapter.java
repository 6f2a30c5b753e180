/*
 * Shows a list of sections, each with an icon, a title and a description, built from SectionItem
 * values. The adapter never changes its list or calls notify, so the caller's list is shown as
 * given. Icons come from ThemeUtils, which is given a theme-key resource and a fallback drawable.
 */
package com.valritix.mbcphone.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.ThemeUtils;

import com.valritix.mbcphone.siab.R;

import java.util.List;

public class SBPSectionsAdapter extends RecyclerView.Adapter<SBPSectionsAdapter.SectionViewHolder> {

    private final List<SectionItem> items;

    public SBPSectionsAdapter(List<SectionItem> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(SectionViewHolder holder, int position) {
        final SectionItem item = items.get(position);
        Context context = holder.itemView.getContext();
        // Each bind loads the drawable again from the item's two icon ids.
        holder.image.setImageDrawable(ThemeUtils.loadDrawable(context, item.iconResId, item.fallbackIconResId));
        // title holds a string resource id, so setText(int) resolves it to text.
        holder.title.setText(item.title);
        // A non-null description string overrides descriptionResId. The five-argument constructor
        // leaves it null, so the resource id is used and must name a real string or setText
        // throws.
        if (item.description != null) {
            holder.description.setText(item.description);
        } else {
            holder.description.setText(item.descriptionResId);
        }
    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sbp_section_list_item, parent, false);
        return new SectionViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.title)
        public TextView title;
        @BindView(R.id.image)
        public ImageView image;
        @BindView(R.id.description)
        public TextView description;

        public SectionViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public static class SectionItem {

        /**
         * Not used for display and only exposed through getId.
         */
        private final int id;
        private final int title;
        private final int iconResId;
        private final int fallbackIconResId;
        private final int descriptionResId;
        private final String description;

        public SectionItem(int id, int title, int iconResId, int fallbackIconResId, int descriptionResId) {
            // Delegates with a null description, so the row text for such items comes from
            // descriptionResId.
            this(id, title, iconResId, fallbackIconResId, descriptionResId, null);
        }

        public SectionItem(int id, int title, int iconResId, int fallbackIconResId, int descriptionResId, String description) {
            this.id = id;
            this.title = title;
            this.iconResId = iconResId;
            this.fallbackIconResId = fallbackIconResId;
            this.descriptionResId = descriptionResId;
            this.description = description;
        }

        public int getId() {
            return id;
        }
    }

}
