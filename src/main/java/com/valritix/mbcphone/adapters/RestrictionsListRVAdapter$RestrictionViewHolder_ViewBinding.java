/*
 * Fills the restriction holder's four text fields from its row view by id, and runs when
 * ButterKnife.bind is called in the holder's constructor. Each lookup throws if its view is
 * missing or is not a TextView, and names the field in the message.
 */
package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valritix.mbcphone.siab.R;

public class RestrictionsListRVAdapter$RestrictionViewHolder_ViewBinding implements Unbinder {
  public RestrictionsListRVAdapter$RestrictionViewHolder_ViewBinding(RestrictionsListRVAdapter.RestrictionViewHolder target,
      View source) {
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    target.organizationName = Utils.findRequiredViewAsType(source, R.id.organizationName, "field 'organizationName'", TextView.class);
    target.dateNumber = Utils.findRequiredViewAsType(source, R.id.dateNumber, "field 'dateNumber'", TextView.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
