/*
 * Holds the views of one list row and fills them from a CancellationRequest. The constructor finds
 * the five views once. bind formats the document number, the document type title, the cancelled
 * document's type and number, and a status label. It then tints the status indicator with a color
 * derived from the status.
 */
package requests;

import app.account.PaymentFormatUtils;
import app.account.StatusColors;
import app.util.BitmapUtils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.CancellationRequest;

public class RequestViewHolder extends RecyclerView.ViewHolder
{
    public TextView  numberView;
    public TextView  documentTypeView;
    public TextView  docTypeNumberView;
    public TextView  statusView;
    public ImageView statusIndicator;


    public RequestViewHolder(View itemView)
    {
        super( itemView );
        // The views are looked up once per holder, so bind can run again cheaply each time the row
        // is reused for another request.
        numberView = itemView.findViewById( R.id.number );
        documentTypeView = itemView.findViewById( R.id.document_type_label );
        docTypeNumberView = itemView.findViewById( R.id.doc_type_number );
        statusView = itemView.findViewById( R.id.status );
        statusIndicator = itemView.findViewById( R.id.status_indicator );
    }


    public void bind(CancellationRequest request)
    {
        String documentTypeTitle = PaymentFormatUtils.getDocumentTypeTitle( itemView.getContext(), request.getTypeName() );
        String docTypeName = PaymentFormatUtils.getDocumentTypeName( itemView.getContext(), request.getCancelDocType() );
        // The status color is used only to tint the indicator drawable; the label text is built
        // separately from the status and the type name.
        int bgColor = StatusColors.getDocStatusBgColor( itemView.getContext(), request.getStatus() );

        numberView.setText( itemView.getContext().getString( R.string.number_template, request.getDocumentNumber() ) );
        documentTypeView.setText( documentTypeTitle );
        docTypeNumberView.setText( itemView.getContext().getString( R.string.doc_type_number_template, docTypeName, request.getCancelDocNumber() ) );

        statusView.setText( StatusColors.getStatusLabelWithSuffix( request.getStatus(), request.getTypeName() ) );
        BitmapUtils.tintDrawable( statusIndicator.getDrawable(), bgColor );
    }
}
