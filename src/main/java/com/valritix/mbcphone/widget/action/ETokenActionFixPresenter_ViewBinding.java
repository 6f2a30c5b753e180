/*
 * Finds the code field and the device label by id inside the inflated view and assigns them to the
 * presenter's fields; a missing or mistyped view fails here. Unbinding leaves both fields set.
 */
package com.valritix.mbcphone.widget.action;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.styled.PinEditText;

import butterknife.internal.Utils;

public class ETokenActionFixPresenter_ViewBinding implements Unbinder {
    public ETokenActionFixPresenter_ViewBinding(ETokenActionFixPresenter target, View source) {
        target.labelInfo = Utils.findRequiredViewAsType(source, R.id.label_info, "field 'labelInfo'", TextView.class);
        target.codeView = Utils.findRequiredViewAsType(source, R.id.code, "field 'codeView'", PinEditText.class);
    }

    @Override
    public void unbind() {
    }
}
