package com.valritix.mbcphone.widget.binding;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.styled.CircularTimeProgress;
import com.valritix.mbcphone.view.styled.PinEditText;

import binding.ViewBinder;

public class BindSmsPresenter_ViewBinding implements Unbinder {

    public BindSmsPresenter_ViewBinding(BindSmsPresenter target, View source) {
        target.codeView = ViewBinder.findViewAsType(source, R.id.code, "field 'codeView'", PinEditText.class);
        target.circularTimeProgress = ViewBinder.findViewAsType(source, R.id.circle_timer, "field 'circularTimeProgress'", CircularTimeProgress.class);
        target.repeatButton = ViewBinder.findViewAsType(source, R.id.btn_repeat, "field 'repeatButton'", Button.class);
        target.labelActionTime = ViewBinder.findView(source, R.id.label_code_action_time, "field 'labelActionTime'");
    }

}
