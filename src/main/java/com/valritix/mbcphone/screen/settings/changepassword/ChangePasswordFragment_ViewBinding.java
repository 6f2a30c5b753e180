/*
 * Binds the fragment's view fields to views in the inflated layout and releases them later. The
 * constructor looks up each id in the source view and requires the view to exist; for the typed
 * fields it also requires the given class. It writes each result straight into the fragment's
 * package-private fields. unbind later sets the same eleven fields back to null.
 */
package com.valritix.mbcphone.screen.settings.changepassword;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.styled.StyledGradientButton;
import com.valritix.mbcphone.view.styled.StyledTextInputEditText;
import com.valritix.mbcphone.view.styled.StyledTextInputLayout;

public class ChangePasswordFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being bound; null after unbind, which marks the binding as released.
     */
    private ChangePasswordFragment target;

    public ChangePasswordFragment_ViewBinding(ChangePasswordFragment target, View source) {
        this.target = target;
        // rootLayout and controlsContainer are plain Views, so only their presence is checked. The
        // quoted strings name the field in the exception thrown when a view is missing.
        target.rootLayout = Utils.findRequiredView(source, R.id.root_layout, "field 'rootLayout'");
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.controlsContainer = Utils.findRequiredView(source, R.id.controls_container, "field 'controlsContainer'");
        target.changePasswordButton = Utils.findRequiredViewAsType(source, R.id.btn_change_password, "field 'changePasswordButton'", StyledGradientButton.class);
        target.remindPasswordButton = Utils.findRequiredViewAsType(source, R.id.btn_remind_password, "field 'remindPasswordButton'", Button.class);
        target.oldPasswordTextInputLayout = Utils.findRequiredViewAsType(source, R.id.old_password_wrapper, "field 'oldPasswordTextInputLayout'", StyledTextInputLayout.class);
        target.oldPasswordEditText = Utils.findRequiredViewAsType(source, R.id.old_password, "field 'oldPasswordEditText'", StyledTextInputEditText.class);
        target.newPasswordTextInputLayout = Utils.findRequiredViewAsType(source, R.id.new_password_wrapper, "field 'newPasswordTextInputLayout'", StyledTextInputLayout.class);
        target.newPasswordEditText = Utils.findRequiredViewAsType(source, R.id.new_password, "field 'newPasswordEditText'", StyledTextInputEditText.class);
        target.newPasswordConfirmTextInputLayout = Utils.findRequiredViewAsType(source, R.id.new_password_confirm_wrapper, "field 'newPasswordConfirmTextInputLayout'", StyledTextInputLayout.class);
        target.newPasswordConfirmEditText = Utils.findRequiredViewAsType(source, R.id.new_password_confirm, "field 'newPasswordConfirmEditText'", StyledTextInputEditText.class);
    }

    /**
     * Clears every bound field so the fragment no longer holds view references after unbinding.
     */
    @Override
    public void unbind() {
        ChangePasswordFragment target = this.target;
        // A second unbind finds target null and returns, so calling it twice does no harm.
        if (target == null) return;
        // Cleared before the fields so the binding also drops its own reference to the fragment.
        this.target = null;

        target.rootLayout = null;
        target.title = null;
        target.controlsContainer = null;
        target.changePasswordButton = null;
        target.remindPasswordButton = null;
        target.oldPasswordTextInputLayout = null;
        target.oldPasswordEditText = null;
        target.newPasswordTextInputLayout = null;
        target.newPasswordEditText = null;
        target.newPasswordConfirmTextInputLayout = null;
        target.newPasswordConfirmEditText = null;
    }
}
