/*
 * Shows selectable dictionary entries, with row content drawn by a DictionaryViewBinder built from
 * the catalog passed to the constructor. Each bound row stores its position under R.id.ITEM_INDEX
 * on the clickable view. One shared click handler per action reads that position back and reports
 * the index to the registered callback. Row clicks and the edit button are wired only when their
 * callback is set, and the base class binding runs after this adapter's own setup.
 */
package com.valritix.mbcphone.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDictionaryData;

import listeners.DownloadListener;
import app.contract.ItemEditListener;
import app.model.DictionaryCatalog;
import app.ui2.DictionaryViewBinder;

public class DictionaryRVAdapter extends SelectableListAdapter<BaseDictionaryData> {
    /**
     * Both callbacks are optional. Set them before rows are bound, because rows already on screen
     * only pick up listeners when they are rebound.
     */
    private DownloadListener itemClickCallback;
    private ItemEditListener editCallback;
    private DictionaryViewBinder itemBinder;

    public DictionaryRVAdapter(DictionaryCatalog dictionaryCatalog) {
        itemBinder = new DictionaryViewBinder(dictionaryCatalog);
    }

    public void setItemClickCallback(DownloadListener callback) {
        this.itemClickCallback = callback;
    }

    public void setEditCallback(ItemEditListener callback) {
        this.editCallback = callback;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // view type 1 is the "load more" row
        if (getItemViewType(position) != 1) {
            BaseDictionaryData item = getItem(position);

            itemBinder.bind(((DictionaryViewHolder) holder).dictItemLayout, item);
            // The position stored here is the one at bind time. The shared handler reads it on
            // click rather than capturing it, so one listener instance serves every row.
            if (itemClickCallback != null) {
                ((DictionaryViewHolder) holder).dictItemLayout.setTag(
                        R.id.ITEM_INDEX, position);
                ((DictionaryViewHolder) holder).dictItemLayout.setOnClickListener(
                        itemClickHandler);
            }
            // Without an edit callback the edit button is hidden, rather than left clickable with
            // nothing to call.
            if (editCallback != null) {
                ((DictionaryViewHolder) holder).editDictItemLayout.setTag(
                        R.id.ITEM_INDEX, position);
                ((DictionaryViewHolder) holder).editDictItemLayout.setOnClickListener(
                        editClickHandler);
                ((DictionaryViewHolder) holder)
                        .editDictItemLayout.setVisibility(View.VISIBLE);
            } else {
                ((DictionaryViewHolder) holder)
                        .editDictItemLayout.setVisibility(View.GONE);
            }
            // Runs last, after the content and button views are set. The holder exposes its
            // content layout and delete layout to SelectableListAdapter through getContentView and
            // getCheckView.
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 1) {
            return new DictionaryViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.dictionary_list_item_card, parent, false));
        } else {
            // The load-more row also uses DictionaryViewHolder. Its bindings are optional, so the
            // missing ids leave the fields null, and onBindViewHolder never touches them for type
            // 1.
            return new DictionaryViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.list_item_load_more, parent, false));
        }
    }

    /**
     * Unboxes the stored Integer tag, which is set on the same view before this listener is
     * attached.
     */
    private View.OnClickListener itemClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            itemClickCallback.onItemClick((int) v.getTag(R.id.ITEM_INDEX));
        }
    };

    private View.OnClickListener editClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            editCallback.onEditItem((int) v.getTag(R.id.ITEM_INDEX));
        }
    };

    /**
     * Serves both the dictionary card layout and the load-more layout. getCheckView returns the
     * delete button layout as the selection view.
     */
    public static class DictionaryViewHolder extends RecyclerView.ViewHolder
            implements SelectableListAdapter.SelectableItemViews {
        @BindView(R.id.dict_item_layout)
        public LinearLayout dictItemLayout;
        @BindView(R.id.delete_dict_item_btn)
        public LinearLayout deleteDictItemLayout;
        @BindView(R.id.edit_btn_layout)
        public LinearLayout editDictItemLayout;

        public DictionaryViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public View getContentView() {
            return dictItemLayout;
        }

        @Override
        public View getCheckView() {
            return deleteDictItemLayout;
        }
    }
}
