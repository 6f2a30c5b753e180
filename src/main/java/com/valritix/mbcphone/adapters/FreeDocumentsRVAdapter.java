/*
 * Shows free-form documents in a RecyclerView, with one row per BaseDocument and a load-more row
 * for view type 1. onCreateViewHolder inflates either the document row or the load-more layout.
 * onBindViewHolder then fills a document row from the document's meta fields: subject, message,
 * attachment and conversation markers, and a from/to branch line. Documents whose type name is
 * exactly FreeDocFromBank are treated as incoming and can show an unread marker; every other
 * document is outgoing and shows a status label with a tinted indicator instead.
 */
package com.valritix.mbcphone.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.PaymentFormatUtils;
import app.account.StatusColors;
import app.util.BitmapUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.Branch;
import com.valritix.mbcphone.structures.FreeDocumentFromBank;
import com.valritix.mbcphone.view.TextViewMasked;

import java.util.List;

public class FreeDocumentsRVAdapter extends BaseDataAdapter<BaseDocument> {

    /**
     * Binds nothing for the load-more row. For a document row, every view's text and visibility is
     * set on each call, because holders are reused for other documents.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // view type 1 is the load-more footer
        if (getItemViewType(position) != 1) {
            final BaseDocument doc = getItem(position);
            // Типы документов:
            // - FreeDocFromBank - свободно формируемый документ, пришедшый из Банка.
            // - Все остальные документы - принадлежат исходящим свободно формируемым.
            final boolean isIncoming = doc.getTypeName().equals("FreeDocFromBank");
            // The cast runs only when isIncoming is true, because && short-circuits. Outgoing
            // documents count as not read.
            final boolean isRead = isIncoming && ((FreeDocumentFromBank) doc).isRead();
            final String title = doc.getMetaField("Title").getStringValue("");
            // The value must be a List or null; both a null list and an empty one leave
            // hasAttachments false.
            final List attachmentList = (List) doc.getMetaField("Attachments").getValue();
            final boolean hasAttachments = attachmentList != null && attachmentList.size() > 0;
            final String conversationId = doc.getMetaField("ConversationID").getStringValue(null);
            // TextUtils.isEmpty treats both null and "" as having no conversation, so the null
            // default from getStringValue hides the icon.
            final boolean hasConversation = ! TextUtils.isEmpty(conversationId);
            final String branchName;
            // In subsidiary mode the short name of the profile's branch with the document's
            // BranchBankRecordID is used, and an unknown branch gives an empty name. Otherwise the
            // document's own BranchName field is used.
            if (PaymentFormatUtils.isSubsidiaryMode()) {
                final String branchRecordID = doc.getMetaField("BranchBankRecordID").getStringValue(null);
                Branch branch = MBSClient.getInstance().getForegroundState().getProfile().getBranch(branchRecordID);
                if (branch != null) {
                    branchName = branch.getNameShort();
                } else {
                    branchName = "";
                }
            } else {
                branchName = doc.getMetaField("BranchName").getStringValue("");
            }
            final String fromToBranchText;
            final Context context = holder.itemView.getContext();
            // The branch name is the format argument of the "from" string for incoming documents
            // and of the "to" string for outgoing ones.
            if (isIncoming) {
                fromToBranchText = context.getString(R.string.free_document_from, branchName);
            } else {
                fromToBranchText = context.getString(R.string.free_document_to, branchName);
            }

            final String message = doc.getMetaField("Message").getStringValue("");

            final FreeDocumentsViewHolder vh = (FreeDocumentsViewHolder)holder;
            vh.date.setTextMasked(doc.getDocumentDate());
            // Example: incoming and unread gives VISIBLE; incoming and read, or any outgoing
            // document, gives GONE.
            vh.readIndicator.setVisibility( isIncoming  && !isRead ? View.VISIBLE : View.GONE );
            vh.subject.setText(title);
            vh.attachmentIcon.setVisibility( hasAttachments ? View.VISIBLE : View.GONE);
            vh.conversationIcon.setVisibility( hasConversation ? View.VISIBLE : View.GONE);
            vh.fromToBranchName.setText(fromToBranchText);
            vh.message.setText(message);

            // Status text and tint are set only for outgoing documents; for incoming rows both
            // status views are hidden just below.
            if (!isIncoming) {
                String statusString = StatusColors.getStatusLabelWithSuffix(doc.getStatus(), doc.getTypeName());
                int statusColor = StatusColors.getDocStatusTextColor(holder.itemView.getContext(), doc.getStatus());
                vh.status.setText(statusString);
                BitmapUtils.tintDrawable(vh.statusIndicator.getDrawable(), statusColor);
            }
            // Visibility is reset on every bind in both directions, so a holder recycled from an
            // outgoing row shows no stale status on an incoming one.
            vh.status.setVisibility(isIncoming ? View.GONE : View.VISIBLE);
            vh.statusIndicator.setVisibility(isIncoming ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 1 gets the document row layout.
        if (viewType != 1) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.free_documents_list_item, parent, false);
            return new FreeDocumentsViewHolder(itemView);

        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_load_more, parent, false);
            return new LoadMoreViewHolder(v);
        }
    }

    /**
     * The annotated fields are filled by ButterKnife.bind from their ids when the holder is
     * constructed.
     */
    public static class FreeDocumentsViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.date) public TextViewMasked date;
        @BindView(R.id.read_indicator) public View readIndicator;
        @BindView(R.id.subject) public TextView subject;
        @BindView(R.id.icon_attachment) public View attachmentIcon;
        @BindView(R.id.icon_conversation) public View conversationIcon;
        @BindView(R.id.fromToBranchName) public TextView fromToBranchName;
        @BindView(R.id.message) public TextView message;
        @BindView(R.id.status_indicator) public ImageView statusIndicator;
        @BindView(R.id.status) public TextView status;

        FreeDocumentsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
