/*
 * Binds the eight views of the goods sheet from the inflated layout into the fragment's fields and
 * clears them again on unbind.
 */
package com.valritix.mbcphone.dialogs.bottomsheet;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.valritix.mbcphone.siab.R;
import butterknife.Unbinder;

/**
 * title is looked up through com.valritix.mbcphone.siab.R.id.title; all other fields use
 * com.valritix.mbcphone.siab.R ids. item_action_edit and item_action_delete must match the fragment's
 * onClick.
 */
public class GoodsBottomFragment_ViewBinding implements Unbinder {
        /**
         * Held until unbind, which sets it to null.
         */
        private GoodsBottomFragment target;

    public GoodsBottomFragment_ViewBinding(GoodsBottomFragment target, View source) {
        this.target = target;
        // findRequiredViewAsType throws when an id is absent from source or the view has another
        // class; actionEdit and actionDelete are plain Views, so they use findRequiredView, which
        // checks only that the view is present.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.amount = Utils.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.amount, "field 'amount'", TextView.class);
        target.actionEdit = Utils.findRequiredView(source, com.valritix.mbcphone.siab.R.id.item_action_edit, "field 'actionEdit'");
        target.actionDelete = Utils.findRequiredView(source, com.valritix.mbcphone.siab.R.id.item_action_delete, "field 'actionDelete'");
        target.name = Utils.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.name, "field 'name'", TextView.class);
        target.price = Utils.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.price, "field 'price'", TextView.class);
        target.units = Utils.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.units, "field 'units'", TextView.class);
        target.nds = Utils.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.nds, "field 'nds'", TextView.class);
    }

    @Override
    public void unbind() {
        // Each field is set to null so that the fragment stops referencing the views; target is
        // cleared last because the lines above write through it.
        target.title = null;
        target.amount = null;
        target.actionEdit = null;
        target.actionDelete = null;
        target.name = null;
        target.price = null;
        target.units = null;
        target.nds = null;
        target = null;
    }
}
