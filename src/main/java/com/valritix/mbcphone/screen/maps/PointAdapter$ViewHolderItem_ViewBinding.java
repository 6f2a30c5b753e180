/*
 * Fills a ViewHolderItem's name and address TextViews from the row view using required lookups,
 * which fail at once if either id is missing or has the wrong type. unbind clears both views and
 * then the target.
 */
package com.valritix.mbcphone.screen.maps;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

public class PointAdapter$ViewHolderItem_ViewBinding implements Unbinder {
    private PointAdapter.ViewHolderItem target;

    public PointAdapter$ViewHolderItem_ViewBinding(PointAdapter.ViewHolderItem viewHolderItem, View view) {
        this.target = viewHolderItem;
        viewHolderItem.name = Utils.findRequiredViewAsType(view, R.id.name, "field 'name'", TextView.class);
        viewHolderItem.address = Utils.findRequiredViewAsType(view, R.id.address, "field 'address'", TextView.class);
    }

    @Override
    public void unbind() {
        target.name = null;
        target.address = null;
        target = null;
    }
}
