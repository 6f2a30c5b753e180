/*
 * Looks up the three views of a contractor row by id in the inflated view and stores them in the
 * matching public holder fields: the marker ImageView, the name TextView and the amount TextView.
 */
package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

public class SbpAnalyticsRVAdapter$TspViewHolder_ViewBinding implements Unbinder {
    public SbpAnalyticsRVAdapter$TspViewHolder_ViewBinding(SbpAnalyticsRVAdapter.TspViewHolder target, View source) {
        // Each lookup throws if the id is absent from the row layout or the view has another type,
        // so the layout must declare all three.
        target.icoContractorMark = Utils.findRequiredViewAsType(source, R.id.ico_contractor_mark, "field 'icoContractorMark'", ImageView.class);
        target.contractorName = Utils.findRequiredViewAsType(source, R.id.contractor_name, "field 'contractorName'", TextView.class);
        target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
