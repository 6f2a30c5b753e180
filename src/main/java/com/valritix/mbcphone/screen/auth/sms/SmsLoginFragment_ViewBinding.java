/*
 * Binds the SMS login screen's seven views into the fragment's package-private fields by id from
 * the inflated root. Each required lookup throws if the view is missing, and the typed lookups
 * also throw on a type mismatch, so the layout must supply all of them.
 */
package com.valritix.mbcphone.screen.auth.sms;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.styled.CircularTimeProgress;
import com.valritix.mbcphone.view.styled.PinEditText;

import butterknife.internal.Utils;

public class SmsLoginFragment_ViewBinding implements Unbinder {

    public SmsLoginFragment_ViewBinding(SmsLoginFragment target, View source) {
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.labelInfo = Utils.findRequiredViewAsType(source, R.id.label_info, "field 'labelInfo'", TextView.class);
        target.code = Utils.findRequiredViewAsType(source, R.id.code, "field 'code'", PinEditText.class);
        target.circularTimeProgress = Utils.findRequiredViewAsType(source, R.id.circle_timer, "field 'circularTimeProgress'", CircularTimeProgress.class);
        target.codeActionButton = Utils.findRequiredViewAsType(source, R.id.btn_code_action, "field 'codeActionButton'", Button.class);
        // codeActionTime is declared as a plain View, so the untyped lookup is used and no cast is
        // checked.
        target.codeActionTime = Utils.findRequiredView(source, R.id.label_code_action_time, "field 'codeActionTime'");
    }

    /**
     * Nothing is released here, so the fields keep their views after the view is gone.
     */
    @Override
    public void unbind() {
    }
}
