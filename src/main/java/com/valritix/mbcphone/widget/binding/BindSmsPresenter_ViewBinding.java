/*
 * Copies the presenter's PIN field, countdown progress view, repeat button and time label from
 * views found by id under the given root, each cast to its field's type. ButterKnife.bind in the
 * presenter's inflateView resolves to this class.
 */
package com.valritix.mbcphone.widget.binding;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.styled.CircularTimeProgress;
import com.valritix.mbcphone.view.styled.PinEditText;

import butterknife.internal.Utils;

public class BindSmsPresenter_ViewBinding implements Unbinder {

        private BindSmsPresenter target;

    public BindSmsPresenter_ViewBinding(BindSmsPresenter target, View source) {
        this.target = target;
        target.codeView = Utils.findOptionalViewAsType(source, R.id.code, "field 'codeView'", PinEditText.class);
        target.circularTimeProgress = Utils.findOptionalViewAsType(source, R.id.circle_timer, "field 'circularTimeProgress'", CircularTimeProgress.class);
        target.repeatButton = Utils.findOptionalViewAsType(source, R.id.btn_repeat, "field 'repeatButton'", Button.class);
        target.labelActionTime = Utils.findOptionalViewAsType(source, R.id.label_code_action_time, "field 'labelActionTime'", View.class);
    }

    @Override
    public void unbind() {
        // After unbind the presenter's bound fields are null, so helpers that use them, such as
        // updateTimerState, need a new bind first.
        target.codeView = null;
        target.circularTimeProgress = null;
        target.repeatButton = null;
        target.labelActionTime = null;
        target = null;
    }
}
