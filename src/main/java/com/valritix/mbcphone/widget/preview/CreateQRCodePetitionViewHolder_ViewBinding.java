/*
 * Assigns each bound view of CreateQRCodePetitionViewHolder under the given root. It can do this
 * because those fields are package-private and this class shares their package. ButterKnife.bind
 * reaches it through the _ViewBinding suffix. Every lookup is required, so a missing id or a
 * mismatched type throws, with the field named in the message.
 */
package com.valritix.mbcphone.widget.preview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

public class CreateQRCodePetitionViewHolder_ViewBinding implements Unbinder {
  public CreateQRCodePetitionViewHolder_ViewBinding(CreateQRCodePetitionViewHolder target,
      View source) {
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    target.qrState = Utils.findRequiredViewAsType(source, R.id.qr_state, "field 'qrState'", TextView.class);
    target.qrCode = Utils.findRequiredViewAsType(source, R.id.qr_code, "field 'qrCode'", ImageView.class);
    target.qrName = Utils.findRequiredViewAsType(source, R.id.qr_name, "field 'qrName'", TextView.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextView.class);
    target.mainActionBtn = Utils.findRequiredViewAsType(source, R.id.mainActionBtn, "field 'mainActionBtn'", Button.class);
    target.actionsContainer = Utils.findRequiredViewAsType(source, R.id.actions_container, "field 'actionsContainer'", ViewGroup.class);
    // The divider is fetched with findRequiredView and no type check, since the field is a plain
    // View.
    target.secondDivider = Utils.findRequiredView(source, R.id.divider2, "field 'secondDivider'");
    target.paymentDetailsContainer = Utils.findRequiredViewAsType(source, R.id.payment_details_container, "field 'paymentDetailsContainer'", ViewGroup.class);
    target.labelDetails = Utils.findRequiredViewAsType(source, R.id.label_details, "field 'labelDetails'", TextView.class);
    target.detailsContainer = Utils.findRequiredViewAsType(source, R.id.details_container, "field 'detailsContainer'", ViewGroup.class);
  }

  /**
   * unbind does nothing, so the holder's fields remain set.
   */
  @Override
  public void unbind() {
  }
}
