/*
 * Sets the requisites holder's label and value fields from its row view when the holder's
 * constructor calls ButterKnife.bind. A missing or mistyped view makes the lookup throw.
 */
package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valritix.mbcphone.siab.R;

public class RequisitesViewFormRVAdapter$RequisitesHolder_ViewBinding implements Unbinder {
  public RequisitesViewFormRVAdapter$RequisitesHolder_ViewBinding(RequisitesViewFormRVAdapter.RequisitesHolder target,
      View source) {
    target.label = Utils.findRequiredViewAsType(source, R.id.label, "field 'label'", TextView.class);
    target.value = Utils.findRequiredViewAsType(source, R.id.value, "field 'value'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
