/*
 * Connects an operation row's outlet name, description and amount views to
 * CorpCardOperationViewHolder. Each id is looked up in the row view, cast and stored in the target
 * when ButterKnife.bind runs, and a missing id or wrong view type throws.
 */
package com.valritix.mbcphone.adapters;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.TextViewMasked;

public class CorpCardOperationsRVAdapter$CorpCardOperationViewHolder_ViewBinding implements Unbinder {
  public CorpCardOperationsRVAdapter$CorpCardOperationViewHolder_ViewBinding(CorpCardOperationsRVAdapter.CorpCardOperationViewHolder target,
      View source) {
    target.outletName = Utils.findRequiredViewAsType(source, R.id.outlet_name, "field 'outletName'", TextView.class);
    target.operationDesc = Utils.findRequiredViewAsType(source, R.id.operation_desc, "field 'operationDesc'", TextView.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextViewMasked.class);
  }

    @Override
    public void unbind() {
    }
}
