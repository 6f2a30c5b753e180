/*
 * Copies the presenter's labelInfo and codeView from views found by id under the given root and
 * cast to their field types; ButterKnife.bind(this, rootView) in the presenter resolves to this
 * class.
 */
package com.valritix.mbcphone.widget.binding;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.styled.PinEditText;

import butterknife.internal.Utils;

public class BindETokenPresenter_ViewBinding implements Unbinder {

        private BindETokenPresenter target;

    public BindETokenPresenter_ViewBinding(BindETokenPresenter target, View source) {
        this.target = target;
        target.labelInfo = Utils.findOptionalViewAsType(source, R.id.label_info, "field 'labelInfo'", TextView.class);
        target.codeView = Utils.findOptionalViewAsType(source, R.id.code, "field 'codeView'", PinEditText.class);
    }

    @Override
    public void unbind() {
        // Clears the fields and the target, so the binding no longer refers to the presenter or
        // its views.
        target.labelInfo = null;
        target.codeView = null;
        target = null;
    }
}
