/*
 * Fills each public view field of FreeDocumentsRVAdapter.FreeDocumentsViewHolder with the child
 * view of a free-document row that has the matching resource id, casting it where a view class is
 * given.
 */
package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.TextViewMasked;

public class FreeDocumentsRVAdapter$FreeDocumentsViewHolder_ViewBinding implements Unbinder {
  /**
   * Each lookup is required: ButterKnife's Utils throws an IllegalStateException naming the field
   * when an id is missing from source, so the row layout must contain all nine ids.
   */
  public FreeDocumentsRVAdapter$FreeDocumentsViewHolder_ViewBinding(FreeDocumentsRVAdapter.FreeDocumentsViewHolder target,
      View source) {
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextViewMasked.class);
    target.readIndicator = Utils.findRequiredView(source, R.id.read_indicator, "field 'readIndicator'");
    target.subject = Utils.findRequiredViewAsType(source, R.id.subject, "field 'subject'", TextView.class);
    target.attachmentIcon = Utils.findRequiredView(source, R.id.icon_attachment, "field 'attachmentIcon'");
    target.conversationIcon = Utils.findRequiredView(source, R.id.icon_conversation, "field 'conversationIcon'");
    target.fromToBranchName = Utils.findRequiredViewAsType(source, R.id.fromToBranchName, "field 'fromToBranchName'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    target.statusIndicator = Utils.findRequiredViewAsType(source, R.id.status_indicator, "field 'statusIndicator'", ImageView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
  }

  /**
   * Does nothing, so the holder's fields keep their views after unbinding.
   */
  @Override
  public void unbind() {
  }
}
