/*
 * Shows SalePoint items as rows with a display name and an address, using the base adapter's view
 * type codes. Type 1 gets the load-more layout and every other code gets a sale point row, but
 * only type 0 rows are filled on bind.
 */
package com.valritix.mbcphone.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.SalePoint;

public class SbpSalePointsRVAdapter extends BaseDataAdapter<SalePoint> {
    static class SalePointViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tsp_name)
        public TextView tspName;
        @BindView(R.id.address)
        public TextView address;

        public SalePointViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // A load-more row carries no data, so only type 0 is bound.
        switch (getItemViewType(position)) {
            case 0:
                final SalePointViewHolder salePointViewHolder = (SalePointViewHolder) viewHolder;
                final SalePoint salePoint = getItem(position);
                // The custom name is used when it is non-empty; a null or empty custom name falls
                // back to getName, so a custom name of "" shows the stored name.
                final String name = TextUtils.isEmpty(salePoint.getCustomName())
                        ? salePoint.getName()
                        : salePoint.getCustomName();

                salePointViewHolder.tspName.setText(name);
                salePointViewHolder.address.setText(salePoint.getAddress());
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_load_more,
                        parent, false);
                return new BaseDataAdapter.LoadMoreViewHolder(view);
        }
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sbp_sale_point_list_item,
                parent, false);
        // Type 0 and any code other than 1 get the sale point row layout.
        return new SalePointViewHolder(view);
    }
}
