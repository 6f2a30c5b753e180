package com.valritix.mbcphone.screen.auth.sensor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.R;
import butterknife.Unbinder;

import binding.ViewBinder;

public class UseSensorFragment_ViewBinding implements Unbinder {

    public UseSensorFragment_ViewBinding(UseSensorFragment target, View source) {
        target.title = ViewBinder.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.iconImageView = ViewBinder.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.icon_info, "field 'iconImageView'", ImageView.class);
        target.infoTextView = ViewBinder.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.info_text, "field 'infoTextView'", TextView.class);
        target.actionButton = ViewBinder.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.action_button, "field 'actionButton'", TextView.class);
        target.optionalActionButton = ViewBinder.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.optional_action_button, "field 'optionalActionButton'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
