package com.valritix.mbcphone.widget.preview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import app.binding.ViewBinder;

public class CreateQRCodePetitionViewHolder_ViewBinding implements Unbinder {
  public CreateQRCodePetitionViewHolder_ViewBinding(CreateQRCodePetitionViewHolder target,
      View source) {
    target.status = ViewBinder.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    target.qrState = ViewBinder.findRequiredViewAsType(source, R.id.qr_state, "field 'qrState'", TextView.class);
    target.qrCode = ViewBinder.findRequiredViewAsType(source, R.id.qr_code, "field 'qrCode'", ImageView.class);
    target.qrName = ViewBinder.findRequiredViewAsType(source, R.id.qr_name, "field 'qrName'", TextView.class);
    target.amount = ViewBinder.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextView.class);
    target.mainActionBtn = ViewBinder.findRequiredViewAsType(source, R.id.mainActionBtn, "field 'mainActionBtn'", Button.class);
    target.actionsContainer = ViewBinder.findRequiredViewAsType(source, R.id.actions_container, "field 'actionsContainer'", ViewGroup.class);
    // The divider is looked up without a type, since the field is a plain View.
    target.secondDivider = ViewBinder.findRequiredView(source, R.id.divider2, "field 'secondDivider'");
    target.paymentDetailsContainer = ViewBinder.findRequiredViewAsType(source, R.id.payment_details_container, "field 'paymentDetailsContainer'", ViewGroup.class);
    target.labelDetails = ViewBinder.findRequiredViewAsType(source, R.id.label_details, "field 'labelDetails'", TextView.class);
    target.detailsContainer = ViewBinder.findRequiredViewAsType(source, R.id.details_container, "field 'detailsContainer'", ViewGroup.class);
  }

  /**
   * Nothing is released, so the holder's fields keep their views after unbind.
   */
  @Override
  public void unbind() {
  }
}
