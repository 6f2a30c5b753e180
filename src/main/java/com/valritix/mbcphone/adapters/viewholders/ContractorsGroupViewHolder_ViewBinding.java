/*
 * Binds the three view fields of ContractorsGroupViewHolder by id from the row view. Each lookup
 * is required, so building the binding fails if the layout lacks one of these ids or holds a view
 * of another type there. unbind does nothing, so the fields keep their views.
 */
package com.valritix.mbcphone.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

public class ContractorsGroupViewHolder_ViewBinding implements Unbinder {
  public ContractorsGroupViewHolder_ViewBinding(ContractorsGroupViewHolder contractorsGroupViewHolder,
      View view) {
    contractorsGroupViewHolder.customer = Utils.findRequiredViewAsType(view, R.id.customer, "field 'customer'", TextView.class);
    contractorsGroupViewHolder.icoTrafficLight = Utils.findRequiredViewAsType(view, R.id.ico_traffic_light, "field 'icoTrafficLight'", ImageView.class);
    contractorsGroupViewHolder.inn = Utils.findRequiredViewAsType(view, R.id.inn, "field 'inn'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
