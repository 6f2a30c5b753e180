/*
 * Binds the credit and debit TextViews of a turnovers row holder by id from its inflated view; a
 * missing or wrongly typed view makes the lookup throw, and unbind leaves the fields set.
 */
package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

public class SbpAnalyticsRVAdapter$TurnoversViewHolder_ViewBinding implements Unbinder {
    public SbpAnalyticsRVAdapter$TurnoversViewHolder_ViewBinding(SbpAnalyticsRVAdapter.TurnoversViewHolder target,
            View source) {
        target.credit = Utils.findRequiredViewAsType(source, R.id.credit, "field 'credit'", TextView.class);
        target.debit = Utils.findRequiredViewAsType(source, R.id.debit, "field 'debit'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
