/*
 * Wires the seven sale point views from the inflated layout into the fragment's fields and clears
 * them again. The constructor keeps target so that unbind can null every field it set. tspName and
 * the two containers are typed lookups; the others are plain View lookups. Each required lookup
 * fails with the quoted field name when its id is missing.
 */
package com.valritix.mbcphone.dialogs.bottomsheet;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valritix.mbcphone.siab.R;

public class SbpSalePointBottomFragment_ViewBinding implements Unbinder {
  private SbpSalePointBottomFragment target;

  public SbpSalePointBottomFragment_ViewBinding(SbpSalePointBottomFragment target, View source) {
    this.target = target;
    target.tspName = Utils.findRequiredViewAsType(source, R.id.tsp_name, "field 'tspName'", TextView.class);
    target.actionRename = Utils.findRequiredView(source, R.id.item_action_one, "field 'actionRename'");
    target.actionEditUsers = Utils.findRequiredView(source, R.id.item_action_two, "field 'actionEditUsers'");
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.detailsContainer = Utils.findRequiredViewAsType(source, R.id.details_container, "field 'detailsContainer'", ViewGroup.class);
    target.labelUsers = Utils.findRequiredView(source, R.id.label_users, "field 'labelUsers'");
    target.usersContainer = Utils.findRequiredViewAsType(source, R.id.users_container, "field 'usersContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    // Clears exactly the seven fields the constructor assigned, through the stored target.
    SbpSalePointBottomFragment target = this.target;
    target.tspName = null;
    target.actionRename = null;
    target.actionEditUsers = null;
    target.divider = null;
    target.detailsContainer = null;
    target.labelUsers = null;
    target.usersContainer = null;
  }
}
