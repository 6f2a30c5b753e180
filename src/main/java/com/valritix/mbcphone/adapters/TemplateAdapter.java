/*
 * Lists templates in a selectable list, where view type 1 is a load-more row. Each template row is
 * bound, and when a listener is set its layout is tagged with the row position. A shared click
 * listener passes that position on.
 */
package com.valritix.mbcphone.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.adapters.viewholders.TemplateViewHolder;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Template;

import listeners.DownloadListener;

public class TemplateAdapter extends SelectableListAdapter<Template> {

    private DownloadListener listener;

    public void setItemClickListener(DownloadListener listener){
        this.listener = listener;
    }

    /**
     * Reads the position stored at bind time; it is attached only when a listener exists.
     */
    private View.OnClickListener clickListener3 = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            listener.onItemClick((Integer) view.getTag(R.id.ITEM_INDEX));
        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position) != 1) {
            Template template = getItem(position);
            TemplateViewHolder tempHolder = (TemplateViewHolder) holder;
            tempHolder.bind(template);

            if (listener != null) {
                tempHolder.templateLayout.setTag(R.id.ITEM_INDEX, position);
                tempHolder.templateLayout.setOnClickListener(clickListener3);
            }
            // The base class binding runs only for template rows, never for the load-more row.
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType != 1) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_list_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_load_more, parent, false);
        }

        // Both layouts are wrapped in a TemplateViewHolder; the load-more one is never bound,
        // because onBindViewHolder skips type 1.
        return new TemplateViewHolder(view);
    }
}
