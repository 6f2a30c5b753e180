/*
 * Wires the sensor page's five views into the fragment's package-private fields, looking each one
 * up by id in the inflated root. ButterKnife's findRequiredViewAsType throws if an id is absent or
 * the view has another type, so the layout must contain all five. unbind is empty, so the bound
 * fields keep their views.
 */
package com.valritix.mbcphone.screen.auth.sensor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritix.mbcphone.siab.R;
import butterknife.Unbinder;

import butterknife.internal.Utils;

public class UseSensorFragment_ViewBinding implements Unbinder {

    public UseSensorFragment_ViewBinding(UseSensorFragment target, View source) {
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.iconImageView = Utils.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.icon_info, "field 'iconImageView'", ImageView.class);
        target.infoTextView = Utils.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.info_text, "field 'infoTextView'", TextView.class);
        target.actionButton = Utils.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.action_button, "field 'actionButton'", TextView.class);
        target.optionalActionButton = Utils.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.optional_action_button, "field 'optionalActionButton'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
