package com.valritix.mbcphone.screen.maps;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import binding.ViewBinder;

public class PointAdapter$ViewHolderItem_ViewBinding implements Unbinder {
    /**
     * Fills the name and address views of a point row from list_item_point_item.
     */
    public PointAdapter$ViewHolderItem_ViewBinding(PointAdapter.ViewHolderItem viewHolderItem, View view) {
        viewHolderItem.name = ViewBinder.findRequiredViewAsType(view, R.id.name, "field 'name'", TextView.class);
        viewHolderItem.address = ViewBinder.findRequiredViewAsType(view, R.id.address, "field 'address'", TextView.class);
    }
}
