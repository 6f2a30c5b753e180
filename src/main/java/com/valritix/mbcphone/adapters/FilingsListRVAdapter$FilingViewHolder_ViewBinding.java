/*
 * Connects a filing row's date, receiver, document type and number, amount and remaining amount
 * text views to FilingViewHolder when ButterKnife.bind runs in the holder's constructor.
 */
package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

public class FilingsListRVAdapter$FilingViewHolder_ViewBinding implements Unbinder {
  public FilingsListRVAdapter$FilingViewHolder_ViewBinding(
      FilingsListRVAdapter.FilingViewHolder target, View source) {
    // All five lookups are required, so the row layout must hold each id as a TextView. Otherwise
    // creating the holder throws, with the quoted field name in the message.
    target.dateFrom = Utils.findRequiredViewAsType(source, R.id.dateFrom, "field 'dateFrom'", TextView.class);
    target.receiver = Utils.findRequiredViewAsType(source, R.id.receiver, "field 'receiver'", TextView.class);
    target.documentTypeNumber = Utils.findRequiredViewAsType(source, R.id.documentTypeNumber, "field 'documentTypeNumber'", TextView.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextView.class);
    target.remainingAmount = Utils.findRequiredViewAsType(source, R.id.remainingAmount, "field 'remainingAmount'", TextView.class);
  }

  /**
   * This method is empty, so the holder keeps its view references.
   */
  @Override
  public void unbind() {
  }
}
