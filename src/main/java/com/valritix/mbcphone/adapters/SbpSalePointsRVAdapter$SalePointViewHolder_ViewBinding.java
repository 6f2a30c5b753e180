/*
 * Binds the tsp_name and address TextViews of a sale point row from its inflated view into the
 * holder; a missing or wrongly typed view makes the lookup throw, and unbind does nothing.
 */
package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

public class SbpSalePointsRVAdapter$SalePointViewHolder_ViewBinding implements Unbinder {
    public SbpSalePointsRVAdapter$SalePointViewHolder_ViewBinding(
            SbpSalePointsRVAdapter.SalePointViewHolder target, View source) {
        target.tspName = Utils.findRequiredViewAsType(source, R.id.tsp_name, "field 'tspName'", TextView.class);
        target.address = Utils.findRequiredViewAsType(source, R.id.address, "field 'address'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
