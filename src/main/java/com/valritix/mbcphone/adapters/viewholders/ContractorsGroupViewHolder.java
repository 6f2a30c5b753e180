/*
 * Fills one list row for a contractors group with its short name, an INN line and an optional
 * traffic-light icon. The constructor binds the row's views once, and bind is then called for each
 * group the row shows. Each call sets every view it touches, so a recycled row keeps nothing from
 * the group it showed before.
 */
package com.valritix.mbcphone.adapters.viewholders;

import app.util.BitmapUtils;
import app.util.TrafficLightHelper;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ContractorsGroup;

/**
 * Элемент группы получателей.
 */
public class ContractorsGroupViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.customer)
    public TextView customer;

    @BindView(R.id.inn)
    public TextView inn;

    @BindView(R.id.ico_traffic_light)
    public ImageView icoTrafficLight;

    public ContractorsGroupViewHolder(View itemView) {
        super(itemView);
        // Binding has to happen here, before any bind call, because bind writes to these fields.
        ButterKnife.bind(this, itemView);
    }

    public void bind(final ContractorsGroup group) {

        String correspV = group.getInn();
        // An empty or null INN shows the inn_absent text instead of putting an empty value into
        // inn_template.
        String textInn = TextUtils.isEmpty(correspV)
                ? itemView.getResources().getString(R.string.inn_absent)
                : itemView.getResources().getString(R.string.inn_template, correspV);
        customer.setText(group.getNameShort());
        inn.setText(textInn);

        // The colour stays null when the user has no traffic-light access, so the colour code is
        // never looked up.
        Integer trafficColor = null;
        if (TrafficLightHelper.hasTrafficLightAccess()) {
            trafficColor = TrafficLightHelper
                    .getTrafficLightColor(group.getTrafficLightColorCode());
        }
        // The colour is also null when the helper returns no colour for the code. In both null
        // cases the icon goes GONE, and the VISIBLE branch undoes a hide left over from an earlier
        // bind.
        if (trafficColor != null) {
            BitmapUtils.tintDrawable(icoTrafficLight.getDrawable(), trafficColor);
            icoTrafficLight.setVisibility(View.VISIBLE);
        } else {
            icoTrafficLight.setVisibility(View.GONE);
        }
    }

}
