/*
 * Connects ContractorRequisitesFragment's view fields to its inflated layout, looking up each id
 * under the given root and casting it to RecyclerView, TextView or SwitchCompat.
 * Utils.findRequiredViewAsType fails with an error naming the field if a view is missing or has a
 * different type. unbind leaves all fields in place.
 */
package com.valritix.mbcphone.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valritix.mbcphone.siab.R;

public class ContractorRequisitesFragment_ViewBinding implements Unbinder {
  public ContractorRequisitesFragment_ViewBinding(ContractorRequisitesFragment target,
      View source) {
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.corrAccount = Utils.findRequiredViewAsType(source, R.id.bank_corr_account, "field 'corrAccount'", TextView.class);
    target.bic = Utils.findRequiredViewAsType(source, R.id.bank_bic, "field 'bic'", TextView.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.bank_email, "field 'email'", TextView.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", TextView.class);
    // The budget flag must be a SwitchCompat for the fragment's setChecked call.
    target.isBudgetSwitch = Utils.findRequiredViewAsType(source, R.id.is_budget, "field 'isBudgetSwitch'", SwitchCompat.class);
    target.actionsButton = Utils.findRequiredViewAsType(source, R.id.actionsButton, "field 'actionsButton'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
