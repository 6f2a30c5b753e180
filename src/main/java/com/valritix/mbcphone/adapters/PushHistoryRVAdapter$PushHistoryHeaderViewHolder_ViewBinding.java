/*
 * Fills the header holder's date field from its row view by id. ButterKnife.bind in the holder's
 * constructor finds this class by its name and runs this constructor.
 */
package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valritix.mbcphone.siab.R;

public class PushHistoryRVAdapter$PushHistoryHeaderViewHolder_ViewBinding implements Unbinder {
  public PushHistoryRVAdapter$PushHistoryHeaderViewHolder_ViewBinding(PushHistoryRVAdapter.PushHistoryHeaderViewHolder target,
      View source) {
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
  }

    @Override
    public void unbind() {
    }
}
