/*
 * Connects the six views of a corporate card limit row to CorpCardLimitViewHolder. Each id is
 * looked up in the row view, cast to the field's type and stored in the target. It runs when
 * ButterKnife.bind is called from the holder's constructor.
 */
package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.TextViewMasked;

public class CorpCardLimitsRVAdapter$CorpCardLimitViewHolder_ViewBinding implements Unbinder {
  public CorpCardLimitsRVAdapter$CorpCardLimitViewHolder_ViewBinding(CorpCardLimitsRVAdapter.CorpCardLimitViewHolder target,
      View source) {
    target.limitName = Utils.findRequiredViewAsType(source, R.id.limit_name, "field 'limitName'", TextView.class);
    target.limitAmount = Utils.findRequiredViewAsType(source, R.id.limit_amount, "field 'limitAmount'", TextViewMasked.class);
    target.limitRestAmount = Utils.findRequiredViewAsType(source, R.id.limit_rest_amount, "field 'limitRestAmount'", TextViewMasked.class);
    target.pendingChangesWarningText = Utils.findRequiredViewAsType(source, R.id.pending_changes_warning_text, "field 'pendingChangesWarningText'", TextView.class);
    // limitItemLayout must be a LinearLayout and the progress view a ProgressBar. A missing id or
    // a view of another type throws, with the quoted field name in the message.
    target.limitItemLayout = Utils.findRequiredViewAsType(source, R.id.limit_item_layout, "field 'limitItemLayout'", LinearLayout.class);
    target.limitAmountRangeProgress = Utils.findRequiredViewAsType(source, R.id.limit_amount_range_progress, "field 'limitAmountRangeProgress'", ProgressBar.class);
  }

    @Override
    public void unbind() {
    }
}
