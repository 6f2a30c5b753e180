/*
 * Fills a distribution row holder. The row layout and delete button are bound as plain Views, and
 * the e-mail, period and format fields as TextViews, each found by id in the item view. unbind
 * does nothing.
 */
package com.valritix.mbcphone.adapters;

import butterknife.internal.Utils;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

public class StatementDistributionListRVAdapter$StatementDistributionViewHolder_ViewBinding implements Unbinder {
  public StatementDistributionListRVAdapter$StatementDistributionViewHolder_ViewBinding(StatementDistributionListRVAdapter.StatementDistributionViewHolder target,
      View source) {
    // findRequiredView checks only that the id exists, while the typed lookups below also throw if
    // the view is not a TextView. This layout must contain all five ids.
    target.distributionItemLayout = Utils.findRequiredView(source, R.id.distribution_item_layout, "field 'distributionItemLayout'");
    target.deleteDistributionBtn = Utils.findRequiredView(source, R.id.delete_distribution_btn, "field 'deleteDistributionBtn'");
    target.exportEmail = Utils.findRequiredViewAsType(source, R.id.exportEmail, "field 'exportEmail'", TextView.class);
    target.exportPeriod = Utils.findRequiredViewAsType(source, R.id.exportPeriod, "field 'exportPeriod'", TextView.class);
    target.exportFormat = Utils.findRequiredViewAsType(source, R.id.exportFormat, "field 'exportFormat'", TextView.class);
  }

    @Override
    public void unbind() {
    }
}
