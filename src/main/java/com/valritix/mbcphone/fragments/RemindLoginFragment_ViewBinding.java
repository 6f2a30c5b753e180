/*
 * Binds the six TextViews of RemindLoginFragment by id when ButterKnife.bind runs. Each lookup
 * goes through findRequiredViewAsType, which throws when the view is missing or of another type
 * and names the field in its message.
 */
package com.valritix.mbcphone.fragments;

import android.view.View;
import android.widget.TextView;

import com.valritix.mbcphone.siab.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RemindLoginFragment_ViewBinding implements Unbinder {
    public RemindLoginFragment_ViewBinding(RemindLoginFragment target, View source) {
        target.title = Utils.findRequiredViewAsType(source, R.id.title,
			"field 'title'", TextView.class);
        target.warningText = Utils.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.warning_text,
			"field 'warningText'", TextView.class);
        target.labelFirstPhone = Utils.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.label_first_contact_phone,
			"field 'labelFirstPhone'", TextView.class);
        target.firstPhone = Utils.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.first_contact_phone,
			"field 'firstPhone'", TextView.class);
        target.labelSecondPhone = Utils.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.label_second_contact_phone,
			"field 'labelSecondPhone'", TextView.class);
        target.secondPhone = Utils.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.second_contact_phone,
			"field 'secondPhone'", TextView.class);
    }

    /**
     * Does nothing, so the fragment's fields keep their views after unbind.
     */
    @Override
    public void unbind() {
    }
}
