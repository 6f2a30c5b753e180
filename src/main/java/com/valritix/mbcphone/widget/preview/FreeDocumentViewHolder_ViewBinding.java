/*
 * Fills FreeDocumentViewHolder's eight view fields by id lookups under the inflated root, inside
 * the constructor that ButterKnife.bind invokes. A missing id or a wrong view class throws an
 * IllegalStateException naming the field.
 */
package com.valritix.mbcphone.widget.preview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.TextViewMasked;

import butterknife.internal.Utils;

public class FreeDocumentViewHolder_ViewBinding implements Unbinder {
  public FreeDocumentViewHolder_ViewBinding(FreeDocumentViewHolder target, View source) {
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextViewMasked.class);
    target.statusIndicator = Utils.findRequiredViewAsType(source, R.id.status_indicator, "field 'statusIndicator'", ImageView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    target.subject = Utils.findRequiredViewAsType(source, R.id.subject, "field 'subject'", TextView.class);
    target.fromToBranchName = Utils.findRequiredViewAsType(source, R.id.fromToBranchName, "field 'fromToBranchName'", TextView.class);
    // The message lookup uses the androidx.biometric message id, which matches the holder's
    // annotation.
    target.message = Utils.findRequiredViewAsType(source, androidx.biometric.R.id.message, "field 'message'", TextView.class);
    // attachmentsLayout uses the untyped lookup, so any View class with that id is accepted.
    target.attachmentsLayout = Utils.findRequiredView(source, R.id.attachments_layout, "field 'attachmentsLayout'");
    target.attachmentsList = Utils.findRequiredViewAsType(source, R.id.attachments_list, "field 'attachmentsList'", ViewGroup.class);
  }

  /**
   * unbind does nothing, and the holder keeps all its view references.
   */
  @Override
  public void unbind() {
  }
}
