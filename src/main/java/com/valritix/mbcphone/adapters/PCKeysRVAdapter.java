/*
 * Lists KeyInfo entries on top of SelectableListAdapter, one row per entry showing its key name,
 * key id and formatted validity date. onCreateViewHolder inflates pckey_list_item, and
 * onBindViewHolder fills the row from data at the given position before passing the holder to the
 * base class. When a DownloadListener is set, each bound content layout carries its position as a
 * tag, and one shared click handler passes that position to the listener.
 */
package com.valritix.mbcphone.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;

import app.elbetor.keys.KeyInfo;

import listeners.DownloadListener;

/**
 * Адаптер ключей
 */

public class PCKeysRVAdapter
        extends SelectableListAdapter<KeyInfo> {

    public static class PCKeyViewHolder extends RecyclerView.ViewHolder
            implements SelectableListAdapter.SelectableItemViews {
        @BindView(R.id.item_content)
        public LinearLayout itemLayout;
        @BindView(R.id.delete_item_btn)
        public LinearLayout deleteItemLayout;

        @BindView(R.id.key_name)
        public TextView keyName;
        @BindView(R.id.key_id)
        public TextView keyId;
        @BindView(R.id.valid_until)
        public TextView validUntil;

        public PCKeyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Gives the base adapter the item_content layout as the row's content view; getCheckView
         * below gives the delete_item_btn layout as its check view.
         */
        @Override
        public View getContentView() {
            return itemLayout;
        }

        @Override
        public View getCheckView() {
            return deleteItemLayout;
        }
    }

    private DownloadListener listener;

    public void setListener(DownloadListener l) {
        listener = l;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        KeyInfo keyInfo = data.get(position);
        PCKeyViewHolder h = (PCKeyViewHolder)holder;
        h.keyName.setText(keyInfo.getKeyDetails().getKeyName());
        h.keyId.setText(keyInfo.getKeyId());
        h.validUntil.setText(keyInfo.getKeyDetails().getFormattedDate());

        // The tag and the handler are attached only while a listener is set; the handler finds the
        // row's position from the tag set here.
        if (listener != null) {
            h.itemLayout.setTag(R.id.ITEM_INDEX, position);
            h.itemLayout.setOnClickListener(itemClickHandler);
        }
        super.onBindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pckey_list_item, parent, false);
        return new PCKeyViewHolder(view);
    }

    // handlers
    private View.OnClickListener itemClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the position from the last bind, boxed as an Integer, so the cast
            // unboxes it.
            listener.onItemClick((int)v.getTag(R.id.ITEM_INDEX));
        }
    };
}
