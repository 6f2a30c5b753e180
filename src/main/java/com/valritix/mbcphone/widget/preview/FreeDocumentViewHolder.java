/*
 * Shows a free-form document, either received from the bank or sent to it, in a layout inflated
 * from the parent's context. bind takes the direction from the document's type name and builds the
 * from/to branch line. It then fills the date, subject and message from meta fields and adds an
 * attachments widget when attachments exist. The status appears only for documents not from the
 * bank. The constructor must run first, and rootView is not attached to the parent.
 */
package com.valritix.mbcphone.widget.preview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.PaymentFormatUtils;
import app.account.StatusColors;
import app.util.BitmapUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.Branch;
import com.valritix.mbcphone.structures.DocumentAttachment;
import com.valritix.mbcphone.view.TextViewMasked;
import com.valritix.mbcphone.widget.fields.AttachmentsField;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import formfields.AttachmentField;

import java.util.List;

import listeners.AttachmentEventListener;

public class FreeDocumentViewHolder {

    public View rootView;

    @BindView(R.id.date)
    public TextViewMasked date;

    @BindView(R.id.status_indicator)
    public ImageView statusIndicator;

    @BindView(R.id.status)
    public TextView status;

    @BindView(R.id.subject)
    public TextView subject;

    @BindView(R.id.fromToBranchName)
    public TextView fromToBranchName;

    /**
     * This id comes from the androidx.biometric R class, not from the app's own R.
     */
    @BindView(androidx.biometric.R.id.message)
    public TextView message;

    @BindView(R.id.attachments_layout)
    public View attachmentsLayout;

    @BindView(R.id.attachments_list)
    public ViewGroup attachmentsList;

    public FreeDocumentViewHolder(ViewGroup group) {
        rootView = LayoutInflater.from(group.getContext()).inflate(R.layout.free_document_view_layout, group, false);
        ButterKnife.bind(this, rootView);
    }

    /**
     * Wraps the attachment list in an AttachmentField of type ATTACHMENTS_LIST and builds an
     * AttachmentsField view from it. The listener is handed to that view.
     */
    private View createAttachmentsView(List<DocumentAttachment> attachments, AttachmentEventListener listener) {
        final AttachmentField attachmentsWidgetField = new AttachmentField();
        attachmentsWidgetField.setName("Attachments");
        attachmentsWidgetField.setType(WidgetField.WidgetType.ATTACHMENTS_LIST);
        attachmentsWidgetField.setVisible(true);
        attachmentsWidgetField.setItems(attachments);
        return new AttachmentsField(rootView.getContext(), attachmentsWidgetField, null, listener);
    }

    public void bind(BaseDocument document, AttachmentEventListener listener) {
        // Only the exact type name FreeDocFromBank counts as from the bank. Any other type selects
        // the "to" text and shows the status.
        final boolean isFromBank = document.getTypeName().equals("FreeDocFromBank");
        final String title = document.getMetaField("Title").getStringValue("");
        String branchName = "";
        // In subsidiary mode the branch is looked up by record id in the foreground profile and
        // its short name is used; an unknown id leaves branchName empty. Otherwise the branch name
        // stored in the document is used directly.
        if(PaymentFormatUtils.isSubsidiaryMode()) {
            final String branchRecordId = document.getMetaField("BranchBankRecordID").getStringValue(null);
            final Branch branch = MBSClient.getInstance().getForegroundState()
                    .getProfile().getBranch(branchRecordId);
            if(branch != null) {
                branchName = branch.getNameShort();
            }
        } else {
            branchName = document.getMetaField("BranchName").getStringValue("");
        }
        final Context context = rootView.getContext();
        final String fromToText = isFromBank ? context.getString(R.string.free_document_from, branchName) :
                context.getString(R.string.free_document_to, branchName);
        final String messageText = document.getMetaField("Message").getStringValue("");
        date.setTextMasked(document.getDocumentDate());
        subject.setText(title);
        fromToBranchName.setText(fromToText);
        message.setText(messageText);

        // The Attachments meta value is cast to a list without a check, so it must hold
        // DocumentAttachment items or be null.
        final List<DocumentAttachment> attachments =
                (List<DocumentAttachment>) document.getMetaField("Attachments").getValue();
        // A null list and an empty list both hide the block. A list of two attachments makes it
        // visible.
        final boolean isAttachmentsVisible =  attachments != null && attachments.size() > 0;
        if(isAttachmentsVisible) {
            final View attachmentsView = createAttachmentsView(attachments, listener);
            // Earlier children are removed before the new view is added, so rebinding replaces the
            // previous attachments view instead of stacking a second one.
            attachmentsList.removeAllViews();
            attachmentsList.addView(attachmentsView);
        }
        attachmentsLayout.setVisibility(isAttachmentsVisible ? View.VISIBLE : View.GONE);

        // The status label and the indicator tint are computed only for outgoing documents. For
        // bank documents both views are hidden and keep whatever values they held before.
        if(!isFromBank) {
            final String statusText = StatusColors.getStatusLabelWithSuffix(document.getStatus(), document.getTypeName());
            final int statusColor = StatusColors.getDocStatusTextColor(rootView.getContext(), document.getStatus());

            status.setText(statusText);
            BitmapUtils.tintDrawable(statusIndicator.getDrawable(), statusColor);
        }
        status.setVisibility(isFromBank ? View.GONE : View.VISIBLE);
        statusIndicator.setVisibility(isFromBank ? View.GONE : View.VISIBLE);
    }
}
