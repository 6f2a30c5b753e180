/*
 * Connects the seven views of a conversation row to ConversationViewHolder. Each id is looked up
 * in the row view, cast to the field's type (TextView, TextViewMasked or ImageView) and stored in
 * the target. It runs when ButterKnife.bind is called from the holder's constructor.
 */
package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.TextViewMasked;

public class ConversationRVAdapter$ConversationViewHolder_ViewBinding implements Unbinder {
  public ConversationRVAdapter$ConversationViewHolder_ViewBinding(ConversationRVAdapter.ConversationViewHolder target,
      View source) {
    // A missing id or a view of another type makes the lookup throw, and the quoted field name
    // appears in the message.
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextViewMasked.class);
    target.documentTypeLabel = Utils.findRequiredViewAsType(source, R.id.document_type_label, "field 'documentTypeLabel'", TextView.class);
    target.subject = Utils.findRequiredViewAsType(source, R.id.subject, "field 'subject'", TextView.class);
    target.attachmentIcon = Utils.findRequiredViewAsType(source, R.id.icon_attachment, "field 'attachmentIcon'", ImageView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    target.replyBtn = Utils.findRequiredViewAsType(source, R.id.reply_btn, "field 'replyBtn'", TextView.class);
  }

    @Override
    public void unbind() {
    }
}
