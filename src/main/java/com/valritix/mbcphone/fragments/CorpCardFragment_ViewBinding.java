/*
 * Connects CorpCardFragment's view fields to its inflated layout by looking up each id under the
 * given root and casting the result. Utils.findRequiredViewAsType fails with an error naming the
 * field if a view is missing or has another type. unbind leaves the fields set.
 */
package com.valritix.mbcphone.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valritix.mbcphone.siab.R;

public class CorpCardFragment_ViewBinding implements Unbinder {
  public CorpCardFragment_ViewBinding(CorpCardFragment target, View source) {
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    target.cardNumberMasked = Utils.findRequiredViewAsType(source, R.id.card_number_masked, "field 'cardNumberMasked'", TextView.class);
    target.ownerName = Utils.findRequiredViewAsType(source, R.id.owner_name, "field 'ownerName'", TextView.class);
    target.expiryDate = Utils.findRequiredViewAsType(source, R.id.expiry_date, "field 'expiryDate'", TextView.class);
    target.cardTypeIcon = Utils.findRequiredViewAsType(source, R.id.icon_card_type, "field 'cardTypeIcon'", ImageView.class);
    // Typed as a generic ViewGroup, so any container with this id satisfies the cast.
    target.actionsContainer = Utils.findRequiredViewAsType(source, R.id.actions_container, "field 'actionsContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
  }
}
