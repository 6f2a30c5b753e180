/*
 * Shows invoice goods in a selectable list, with each row giving the goods' name and a description
 * built by the goods object. The view holder's fields are filled by ButterKnife.bind from their
 * BindView annotations. The holder gives SelectableListAdapter the row layout and the
 * delete-button container. As in the attachments list, select drops any earlier selection first,
 * and every row shares one click listener.
 */
package com.valritix.mbcphone.widget.fields.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.adapters.SelectableListAdapter;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.InvoiceGoods;

public class InvoiceGoodsWidgetRVAdapter extends SelectableListAdapter<InvoiceGoods> {

    private View.OnClickListener layoutClickListener;

    @Override
    public void select(int position) {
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
        int itemType = getItemViewType(position);
        // Only rows of view type 0 are filled here. The type comes from getItemViewType in the
        // base adapter.
        if(itemType == 0) {
            InvoiceGoodsViewHolder vHolder = (InvoiceGoodsViewHolder)holder;
            final InvoiceGoods event = data.get(position);
            // A missing Name shows as empty text.
            vHolder.nameTextView.setText(event.getMetaField("Name").getStringValue(""));
            vHolder.descriptionTextView.setText(event.buildDescription());
            vHolder.invoiceGoodsLayout.setOnClickListener(layoutClickListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same row layout and the same holder class.
        View skView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_invoice_goods, parent, false);
        return new InvoiceGoodsViewHolder(skView);
    }

    static class InvoiceGoodsViewHolder extends RecyclerView.ViewHolder implements SelectableListAdapter.SelectableItemViews {

        @BindView(R.id.invoice_goods_layout)
        View invoiceGoodsLayout;

        @BindView(R.id.invoice_goods_name)
        TextView nameTextView;

        @BindView(R.id.invoice_goods_description)
        TextView descriptionTextView;

        @BindView(R.id.delete_btn_container)
        View deleteButtonContainer;

        @BindView(R.id.icon_delete)
        View deleteButton;

        InvoiceGoodsViewHolder(View itemView) {
            super(itemView);
            // The row layout must contain every annotated id, or binding fails at the first
            // missing view.
            ButterKnife.bind(this, itemView);
        }

        @Override
        public View getContentView() {
            return invoiceGoodsLayout;
        }

        @Override
        public View getCheckView() {
            return deleteButtonContainer;
        }
    }
}
