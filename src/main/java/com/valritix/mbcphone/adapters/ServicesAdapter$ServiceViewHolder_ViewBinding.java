/*
 * Fills the title and image fields of a service row from the item view. The image id comes from
 * the appcompat resources, not the app's own R; unbind does nothing.
 */
package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritix.mbcphone.siab.R;
import butterknife.Unbinder;

import butterknife.internal.Utils;

public class ServicesAdapter$ServiceViewHolder_ViewBinding implements Unbinder {
  public ServicesAdapter$ServiceViewHolder_ViewBinding(ServicesAdapter.ServiceViewHolder target,
      View source) {
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // The layout must carry the appcompat image id, or this required lookup throws.
    target.image = Utils.findRequiredViewAsType(source, androidx.appcompat.R.id.image, "field 'image'", ImageView.class);
  }

  @Override
  public void unbind() {
  }
}
