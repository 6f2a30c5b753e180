/*
 * Binds the five TextViews of a statement group header from the inflated view into the holder
 * fields: the date label, the credit and debit amounts, and their Nat counterparts. Each lookup
 * throws when its id is missing or names another view type, and unbind leaves the fields in place.
 */
package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

public class SbpOperationsListRVAdapter$DocItemHeaderViewHolder_ViewBinding implements Unbinder {
    public SbpOperationsListRVAdapter$DocItemHeaderViewHolder_ViewBinding(
            SbpOperationsListRVAdapter.DocItemHeaderViewHolder target, View source) {
        target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
        target.credit = Utils.findRequiredViewAsType(source, R.id.credit, "field 'credit'", TextView.class);
        target.debit = Utils.findRequiredViewAsType(source, R.id.debit, "field 'debit'", TextView.class);
        target.creditNat = Utils.findRequiredViewAsType(source, R.id.creditNat, "field 'creditNat'", TextView.class);
        target.debitNat = Utils.findRequiredViewAsType(source, R.id.debitNat, "field 'debitNat'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
