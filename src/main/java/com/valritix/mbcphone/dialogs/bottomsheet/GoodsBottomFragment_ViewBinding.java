package com.valritix.mbcphone.dialogs.bottomsheet;

import android.view.View;
import android.widget.TextView;

import binding.ViewBinder;

import com.valritix.mbcphone.siab.R;
import butterknife.Unbinder;

/**
 * title is looked up through com.valritix.mbcphone.siab.R.id.title; all other fields use
 * com.valritix.mbcphone.siab.R ids. item_action_edit and item_action_delete must match the fragment's
 * onClick.
 */
public class GoodsBottomFragment_ViewBinding implements Unbinder {
    public GoodsBottomFragment_ViewBinding(GoodsBottomFragment target, View source) {
        target.title = ViewBinder.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.amount = ViewBinder.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.amount, "field 'amount'", TextView.class);
        target.actionEdit = ViewBinder.findRequiredView(source, com.valritix.mbcphone.siab.R.id.item_action_edit, "field 'actionEdit'");
        target.actionDelete = ViewBinder.findRequiredView(source, com.valritix.mbcphone.siab.R.id.item_action_delete, "field 'actionDelete'");
        target.name = ViewBinder.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.name, "field 'name'", TextView.class);
        target.price = ViewBinder.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.price, "field 'price'", TextView.class);
        target.units = ViewBinder.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.units, "field 'units'", TextView.class);
        target.nds = ViewBinder.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.nds, "field 'nds'", TextView.class);
    }

}
