/*
 * Fills a cancellation-request preview card. The constructor inflates the layout and binds its
 * views. bind writes the request's own number, status and date, then the number, date and type of
 * the document it cancels. The status badge takes both its background tint and its text colour
 * from the status. Every text field is set on each call, and no view's visibility is changed.
 */
package com.valritix.mbcphone.widget.preview;

import app.account.DateUtils;
import app.account.PaymentFormatUtils;
import app.account.StatusColors;
import app.util.BitmapUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.CancellationRequest;

/**
 * Шаблон представления Запроса на отзыв документа
 */
public class CancellationRequestViewHolder {

    @BindView(R.id.documentTypeNumber)
    public TextView documentTypeNumber;

    @BindView(R.id.status)
    public TextView status;

    @BindView(R.id.documentDate)
    public TextView documentDate;

    /**
     * The button and the actions container are bound but not touched by bind.
     */
    @BindView(R.id.mainActionBtn)
    public Button mainActionBtn;

    @BindView(R.id.actions_container)
    public ViewGroup actionsContainer;

    @BindView(R.id.cancelDocNumber)
    public TextView cancelDocNumber;

    @BindView(R.id.cancelDocumentDate)
    public TextView cancelDocumentDate;

    @BindView(R.id.cancelDocumentType)
    public TextView cancelDocumentType;

    @BindView(R.id.cancelDocMandatoryFields)
    public TextView cancelDocMandatoryFields;

    @BindView(R.id.cancelDocNotification)
    public TextView cancelDocNotification;

    public View itemView;

    public CancellationRequestViewHolder(@NonNull ViewGroup parent) {
        // Not attached to the parent; the caller adds itemView.
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cancellation_request_view_layout, parent, false);
        ButterKnife.bind(this, itemView);
    }

    public void bind(@NonNull CancellationRequest cancellationRequest) {
        Context context = itemView.getContext();

        String strNumber = context.getString(R.string.cancellation_request_number,
                cancellationRequest.getDocumentNumber());
        // The label combines the status with the type name as a suffix.
        String strStatus = StatusColors.getStatusLabelWithSuffix(cancellationRequest.getStatus(), cancellationRequest.getTypeName());
        // Background and text colours are both chosen from the same status, so they stay matched.
        int statusBgColor = StatusColors.getDocStatusBgColor(context, cancellationRequest.getStatus());
        int statusTextColor = StatusColors.getDocDefaultTextColor(context, cancellationRequest.getStatus());
        // strDate feeds the template for documentDate; the cancelled document's own date is
        // strCancelDocDate.
        String strDate = DateUtils.formatDateOrPlaceholder(cancellationRequest.getDocumentDate()); // Дата издания запроса на отзыв
        // The cancelled document's type value is turned into a display name using the context.
        String strCancelDocType = PaymentFormatUtils.getDocumentTypeName(context, cancellationRequest.getStrValueByFieldName("CancelDocType"));
        String strCancelDate = context.getString(R.string.document_date_template, strDate);
        String strCancelDocDate = DateUtils.formatDateOrPlaceholder(cancellationRequest.getCancelDocDate());

        documentTypeNumber.setText(strNumber);
        status.setText(strStatus);
        // Tints the badge's current background drawable rather than setting a new one.
        BitmapUtils.tintDrawable(status.getBackground(), statusBgColor);
        status.setTextColor(statusTextColor);

        documentDate.setText(strCancelDate);

        // Converted with String.valueOf, so the number need not already be a string.
        cancelDocNumber.setText(String.valueOf(cancellationRequest.getCancelDocNumber()));
        cancelDocumentDate.setText(strCancelDocDate);
        cancelDocumentType.setText(strCancelDocType);

        // Содержимое полей Настоящим документом нужно подтвердить и Уведомление от получателя документа
        cancelDocMandatoryFields.setText(cancellationRequest.getCancelDocMandatoryFields());
        cancelDocNotification.setText(cancellationRequest.getCancelDocNotification());
    }
}
