/*
 * Fills the five view fields of SbpCreateQRCodePetitionViewHolder from the row by id. docNumber,
 * docTypeLabel, typeLabel and status are TextViews, and statusIndicator is an ImageView. Every
 * lookup is required, so a layout missing one of these ids stops the holder from being built.
 * unbind is empty.
 */
package com.valritix.mbcphone.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

public class SbpCreateQRCodePetitionViewHolder_ViewBinding implements Unbinder {
  public SbpCreateQRCodePetitionViewHolder_ViewBinding(SbpCreateQRCodePetitionViewHolder sbpCreateQRCodePetitionViewHolder,
      View view) {
    sbpCreateQRCodePetitionViewHolder.docNumber = Utils.findRequiredViewAsType(view, R.id.doc_number, "field 'docNumber'", TextView.class);
    sbpCreateQRCodePetitionViewHolder.docTypeLabel = Utils.findRequiredViewAsType(view, R.id.document_type_label, "field 'docTypeLabel'", TextView.class);
    sbpCreateQRCodePetitionViewHolder.typeLabel = Utils.findRequiredViewAsType(view, R.id.type_label, "field 'typeLabel'", TextView.class);
    sbpCreateQRCodePetitionViewHolder.status = Utils.findRequiredViewAsType(view, R.id.status, "field 'status'", TextView.class);
    sbpCreateQRCodePetitionViewHolder.statusIndicator = Utils.findRequiredViewAsType(view, R.id.status_indicator, "field 'statusIndicator'", ImageView.class);
  }

    @Override
    public void unbind() {
    }
}
