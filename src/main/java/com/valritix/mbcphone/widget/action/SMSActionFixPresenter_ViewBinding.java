/*
 * Finds the code field, the circular timer, the repeat button and the timer label by id in the
 * inflated layout and assigns them to the presenter's fields; the label is taken as a plain View.
 * A view missing from the layout fails binding here, and unbind leaves all four fields set.
 */
package com.valritix.mbcphone.widget.action;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.styled.CircularTimeProgress;
import com.valritix.mbcphone.view.styled.PinEditText;

import butterknife.internal.Utils;

public class SMSActionFixPresenter_ViewBinding implements Unbinder {
    public SMSActionFixPresenter_ViewBinding(SMSActionFixPresenter target, View source) {
        target.codeView = Utils.findRequiredViewAsType(source, R.id.code, "field 'codeView'", PinEditText.class);
        target.circularTimeProgress = Utils.findRequiredViewAsType(source, R.id.circle_timer, "field 'circularTimeProgress'", CircularTimeProgress.class);
        target.repeatButton = Utils.findRequiredViewAsType(source, R.id.btn_repeat, "field 'repeatButton'", Button.class);
        target.labelActionTime = Utils.findRequiredView(source, R.id.label_code_action_time, "field 'labelActionTime'");
    }

    @Override
    public void unbind() {
    }
}
