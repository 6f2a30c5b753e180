/*
 * Shows one QR-code creation petition in a list: its number, a document-type title, a QR type
 * label, and a status label with a tinted indicator. All texts are built from resources and the
 * petition's fields first, and only then written to the views bound in the constructor.
 */
package com.valritix.mbcphone.adapters.viewholders;

import app.util.BitmapUtils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.StatusColors;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.CreateQRCodePetition;

public class SbpCreateQRCodePetitionViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.doc_number)
    public TextView docNumber;

    @BindView(R.id.document_type_label)
    public TextView docTypeLabel;

    @BindView(R.id.type_label)
    public TextView typeLabel;

    @BindView(R.id.status)
    public TextView status;

    @BindView(R.id.status_indicator)
    public ImageView statusIndicator;

    public SbpCreateQRCodePetitionViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(final CreateQRCodePetition petition) {

        Context context = itemView.getContext();
        String docNumberStr = context.getString(R.string.number_template, petition.getDocumentNumber());
        // Every petition gets the same title string, whatever its own fields hold.
        String docTypeLabelStr = context.getString(R.string.applicationForCreationQRFullTitle);

        String qrType = petition.getStringValue("QrcType");
        // Only the exact value "01" selects the qrStatic label. Any other value, null included,
        // gets qrDynamic.
        boolean isStatic = "01".equals(qrType);

        String typeLabelStr = context.getString(isStatic ? R.string.qrStatic : R.string.qrDynamic);
        String statusLabel = StatusColors.getStatusLabelWithSuffix(petition.getStatus(), petition.getTypeName());
        // The label above uses both the status and the type name, while the indicator colour uses
        // the status alone.
        int statusImageColor = StatusColors.getDocStatusBgColor(context, petition.getStatus());

        docNumber.setText(docNumberStr);
        docTypeLabel.setText(docTypeLabelStr);
        typeLabel.setText(typeLabelStr);
        status.setText(statusLabel);
        BitmapUtils.tintDrawable(statusIndicator.getDrawable(), statusImageColor);

    }
}
