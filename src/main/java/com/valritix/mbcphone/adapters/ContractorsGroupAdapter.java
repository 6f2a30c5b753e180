/*
 * Shows contractor groups as list rows, each with the short name, a tax-number line and an
 * optional traffic-light icon, plus the trailing load-more row that BaseDataAdapter's view type
 * adds while loading. onCreateViewHolder picks the layout by view type, and onBindViewHolder fills
 * only the ordinary rows.
 */
package com.valritix.mbcphone.adapters;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.adapters.viewholders.ContractorsGroupViewHolder;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ContractorsGroup;

import app.util.BitmapUtils;
import app.util.TrafficLightHelper;

public class ContractorsGroupAdapter extends BaseDataAdapter<ContractorsGroup> {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Type 1 is the load-more row, which has no group behind it; calling getItem for it would
        // read one past the end of the data list.
        if (getItemViewType(position) != 1) {
            ContractorsGroup group = getItem(position);

            ContractorsGroupViewHolder h = (ContractorsGroupViewHolder) holder;

            String innRaw = group.getInn();
            boolean innEmpty = TextUtils.isEmpty(innRaw);
            Resources r = holder.itemView.getResources();
            // A null or empty INN shows the fixed "absent" text, so the template never receives an
            // empty value.
            String formattedInn = innEmpty ? r.getString(R.string.inn_absent)
                    : r.getString(R.string.inn_template, innRaw);
            h.customer.setText(group.getNameShort());
            h.inn.setText(formattedInn);

            // Иконка светофор
            Integer trafficLightColor;
            // The color is looked up only when access is granted, and a null color hides the icon
            // just as missing access does; the GONE branch matters because a reused holder may
            // still show the icon from another group.
            if (TrafficLightHelper.hasTrafficLightAccess()
                    && (trafficLightColor = TrafficLightHelper.getTrafficLightColor(group.getTrafficLightColorCode())) != null) {
                h.icoTrafficLight.setVisibility(View.VISIBLE);

                BitmapUtils.tintDrawable(h.icoTrafficLight.getDrawable(), trafficLightColor);
            } else {
                h.icoTrafficLight.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        if (i == 1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_load_more, parent, false);
            return new LoadMoreViewHolder(v);
        }

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.remote_corresp_list_item, parent, false);
        return new ContractorsGroupViewHolder(v);
    }
}
