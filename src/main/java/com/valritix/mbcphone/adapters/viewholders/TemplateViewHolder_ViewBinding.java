/*
 * Assigns every view field of a TemplateViewHolder from its row layout. The layout and
 * delete-button fields use plain findViewById, so they stay null if those ids are absent. The
 * three text fields go through findRequiredViewAsType, which throws when a view is missing or has
 * the wrong type.
 */
package com.valritix.mbcphone.adapters.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.TextViewMasked;

import butterknife.internal.Utils;

public class TemplateViewHolder_ViewBinding implements Unbinder {
    public TemplateViewHolder_ViewBinding(TemplateViewHolder target, View source) {
        target.templateLayout = source.findViewById(R.id.template_layout);
        target.deleteTemplateBtn = source.findViewById(R.id.delete_template_btn);
        target.contractor = Utils.findRequiredViewAsType(source, R.id.contractor, "field 'contractor'", TextView.class);
        target.templateName = Utils.findRequiredViewAsType(source, R.id.templateName, "field 'templateName'", TextView.class);
        target.templateAmount = Utils.findRequiredViewAsType(source, R.id.templateAmount, "field 'templateAmount'", TextViewMasked.class);
    }

    /**
     * Nothing is released; the fields assigned in the constructor keep their views.
     */
    @Override
    public void unbind() {
    }
}
