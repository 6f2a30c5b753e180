/*
 * Binds the section holder's title, image and description views by id when the holder's
 * constructor calls ButterKnife.bind. Each lookup throws if its view is absent or has another
 * type.
 */
package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritix.mbcphone.siab.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SBPSectionsAdapter$SectionViewHolder_ViewBinding implements Unbinder {
  public SBPSectionsAdapter$SectionViewHolder_ViewBinding(SBPSectionsAdapter.SectionViewHolder target, View source) {
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, androidx.appcompat.R.id.image, "field 'image'", ImageView.class);
    target.description = Utils.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.description, "field 'description'", TextView.class);
  }

    @Override
    public void unbind() {
    }
}
