/*
 * Binds a boolean form field to a switch, storing "1" when on and "0" when off in the field text.
 * An optional help button opens a titled tooltip dialog. updateVisibility() pushes the model state
 * into the views without firing the change handler, and onCheckedChanged() writes user changes
 * back and notifies the listener when the model names a change handler. The tooltip is dismissed
 * when the view leaves the window.
 */
package com.valritix.mbcphone.widget.fields;

import app.util.DialogUtils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.Keyboard;
import com.valritix.mbcphone.view.styled.StyledAppCompatTextView;
import com.valritix.mbcphone.view.styled.StyledSwitchCompat;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import listeners.FieldsListener;

public class SwitchField extends BaseFieldView implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private StyledAppCompatTextView labelView;
    private StyledSwitchCompat switchView;
    private ImageButton warningButton;

    public SwitchField(Context context, WidgetField formField, FieldsListener listener) {
        super(context, formField, listener);
    }

    @Override
    public void bindViews() {
        super.bindViews();
        labelView = findViewById(R.id.fieldLabel);
        warningButton = findViewById(R.id.warningBtn);
        switchView = findViewById(R.id.fieldSwitch);

        updateVisibility();
    }

    @Override
    public void updateVisibility() {
        super.updateVisibility();
        labelView.setText(formField.getCaption());
        switchView.setEnabled(formField.isEditable());
        // The listener is removed around setChecked() so syncing from the model neither writes the
        // text back nor calls listener.onChange().
        switchView.setOnCheckedChangeListener(null);
        // Only the exact text "1" counts as on; null, empty or any other value shows the switch
        // off.
        switchView.setChecked("1".equals(formField.getText()));
        // A non-editable field gets no listener, so this view never changes its model.
        switchView.setOnCheckedChangeListener(formField.isEditable() ? this : null);
        // The help button is shown and wired only when there is help text to display.
        if (!TextUtils.isEmpty(formField.getHelpText())) {
            warningButton.setOnClickListener(this);
            warningButton.setVisibility(VISIBLE);
        } else {
            warningButton.setVisibility(GONE);
        }
    }

    public StyledAppCompatTextView getLabelTextView() {
        return labelView;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.field_switch;
    }

    public StyledSwitchCompat getSwitchCompat() {
        return switchView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Hides any open keyboard as soon as the user flips the switch.
        Keyboard.hideKeyboardFromView(buttonView);
        formField.setText(isChecked ? "1" : "0");
        // Notification is skipped when the model has no change handler; the text is still updated.
        if (!TextUtils.isEmpty(formField.getChangeHandler()))
            listener.onChange(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.warningBtn) {
            // Both calls cast the button's context, so it must be an AppCompatActivity.
            Keyboard.clearFocusAndHideKeyboard((AppCompatActivity) (v.getContext()));
            DialogUtils.showTitledTooltipDialog(
                    (AppCompatActivity) v.getContext(),
                    formField.getCaption(),
                    formField.getHelpText()
            );
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Asks DialogUtils to dismiss the tooltip for this activity when the view is detached, so
        // one opened from the help button does not remain after the view is gone.
        DialogUtils.dismissTooltip((AppCompatActivity) getContext());
    }
}
