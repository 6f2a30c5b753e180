package com.valritix.mbcphone.widget.binding;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.styled.PinEditText;

import binding.ViewBinder;

public class BindETokenPresenter_ViewBinding implements Unbinder {

    public BindETokenPresenter_ViewBinding(BindETokenPresenter target, View source) {
        target.labelInfo = ViewBinder.findViewAsType(source, R.id.label_info, "field 'labelInfo'", TextView.class);
        target.codeView = ViewBinder.findViewAsType(source, R.id.code, "field 'codeView'", PinEditText.class);
    }

}
