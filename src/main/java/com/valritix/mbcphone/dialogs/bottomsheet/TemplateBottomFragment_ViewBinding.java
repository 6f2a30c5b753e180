/*
 * Finds the template sheet's views in an inflated layout and assigns them to the fragment's bound
 * fields, then clears those fields again on unbind. Each lookup requires the view to exist, and
 * the string passed with each id names the field it fills.
 */
package com.valritix.mbcphone.dialogs.bottomsheet;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.valritix.mbcphone.siab.R;

public class TemplateBottomFragment_ViewBinding implements Unbinder {
    private TemplateBottomFragment target;

    public TemplateBottomFragment_ViewBinding(TemplateBottomFragment target, View view) {
        this.target = target;
        // The three typed lookups also cast to the expected class; the rename and delete rows are
        // kept as plain views.
        target.labelDetails = Utils.findRequiredViewAsType(view, R.id.label_details, "field 'labelDetails'", TextView.class);
        target.detailsContainer = Utils.findRequiredViewAsType(view, R.id.template_details_container, "field 'detailsContainer'", ViewGroup.class);
        target.actionCreate = Utils.findRequiredViewAsType(view, R.id.item_action_create, "field 'actionCreate'", TextView.class);
        target.actionRename = Utils.findRequiredView(view, R.id.item_action_rename, "field 'actionRename'");
        target.actionDelete = Utils.findRequiredView(view, R.id.item_action_delete, "field 'actionDelete'");
    }

    @Override
    public void unbind() {
        TemplateBottomFragment target = this.target;
        // A second call returns here, because the first one clears target before touching the
        // fields.
        if (target == null) {
            return;
        }
        this.target = null;

        // Nulls the view fields so the fragment keeps no references to the discarded layout.
        target.labelDetails = null;
        target.detailsContainer = null;
        target.actionCreate = null;
        target.actionRename = null;
        target.actionDelete = null;
    }
}
