package com.valritix.mbcphone.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.R;
import butterknife.Unbinder;
import binding.ViewBinder;

/**
 * Fills the target's fields from the given view by id, checking each view's type. The quoted name
 * identifies the field if a lookup fails. The title lookup uses the library's R, not the app's.
 */
public class RemindLoginFragment_ViewBinding implements Unbinder {
    public RemindLoginFragment_ViewBinding(RemindLoginFragment target, View source) {
        target.title = ViewBinder.findViewAsType(source, R.id.title,
			"field 'title'", TextView.class);
        target.warningText = ViewBinder.findViewAsType(source, com.valritix.mbcphone.siab.R.id.warning_text,
			"field 'warningText'", TextView.class);
        target.labelFirstPhone = ViewBinder.findViewAsType(source, com.valritix.mbcphone.siab.R.id.label_first_contact_phone,
			"field 'labelFirstPhone'", TextView.class);
        target.firstPhone = ViewBinder.findViewAsType(source, com.valritix.mbcphone.siab.R.id.first_contact_phone,
			"field 'firstPhone'", TextView.class);
        target.labelSecondPhone = ViewBinder.findViewAsType(source, com.valritix.mbcphone.siab.R.id.label_second_contact_phone,
			"field 'labelSecondPhone'", TextView.class);
        target.secondPhone = ViewBinder.findViewAsType(source, com.valritix.mbcphone.siab.R.id.second_contact_phone,
			"field 'secondPhone'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
