/*
 * Wraps an inflated attachment row so its child views can be used through typed fields. bind looks
 * up five required children by resource id in a fixed order and stops at the first one not found,
 * throwing a NullPointerException that names that id. A successful lookup builds the binding with
 * the root view cast to LinearLayout, and exposes the icon, layout, name and delete-button
 * container as final fields.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.styled.StyledAppCompatTextView;
import com.valritix.mbcphone.view.styled.StyledImageView;
import com.valritix.mbcphone.view.styled.StyledLinearLayout;

public final class AttachmentItemBinding {
  @NonNull
  public final StyledImageView attachmentIcon;

  @NonNull
  public final LinearLayout attachmentLayout;

  @NonNull
  public final StyledAppCompatTextView attachmentName;

  @NonNull
  public final StyledLinearLayout deleteButtonContainer;

  private AttachmentItemBinding(@NonNull LinearLayout rootView,
      @NonNull StyledImageView attachmentIcon, @NonNull LinearLayout attachmentLayout,
      @NonNull StyledAppCompatTextView attachmentName,
      @NonNull StyledLinearLayout deleteButtonContainer, @NonNull StyledImageView iconDelete) {
    this.attachmentIcon = attachmentIcon;
    this.attachmentLayout = attachmentLayout;
    this.attachmentName = attachmentName;
    this.deleteButtonContainer = deleteButtonContainer;
  }

  @NonNull
  public static AttachmentItemBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block while id still holds the id just tried,
    // so the message below names exactly that view.
    missingId: {
      id = R.id.attachment_icon;
      StyledImageView attachmentIcon = ViewBindings.findChildViewById(rootView, id);
      if (attachmentIcon == null) {
        break missingId;
      }

      id = R.id.attachment_layout;
      LinearLayout attachmentLayout = ViewBindings.findChildViewById(rootView, id);
      if (attachmentLayout == null) {
        break missingId;
      }

      id = R.id.attachment_name;
      StyledAppCompatTextView attachmentName = ViewBindings.findChildViewById(rootView, id);
      if (attachmentName == null) {
        break missingId;
      }

      id = R.id.delete_btn_container;
      StyledLinearLayout deleteButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (deleteButtonContainer == null) {
        break missingId;
      }

      id = R.id.icon_delete;
      StyledImageView iconDelete = ViewBindings.findChildViewById(rootView, id);
      if (iconDelete == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout; any other root type throws ClassCastException here
      // rather than the missing-id error.
      return new AttachmentItemBinding((LinearLayout) rootView, attachmentIcon, attachmentLayout,
          attachmentName, deleteButtonContainer, iconDelete);
    }
    // Reached only through a break; getResourceName turns the numeric id into its readable
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
