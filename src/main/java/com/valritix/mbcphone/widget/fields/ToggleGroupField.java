/*
 * Shows a list field as a row of all-caps radio buttons built from the model's value/label pairs,
 * and keeps the field text equal to the value of the checked button. updateVisibility() rebuilds
 * the buttons and checks the one matching the current text without firing the listener.
 * onCheckedChanged() writes the user's choice back.
 */
package com.valritix.mbcphone.widget.fields;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valritix.mbcphone.siab.R;

import app.fields.ValuesListField;
import listeners.FieldsListener;

public class ToggleGroupField extends BaseFieldView implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup radioGroup;

    public ToggleGroupField(Context context, ValuesListField formField, FieldsListener listener) {
        super(context, formField, listener);
    }

    private void rebuildOptions() {
        radioGroup.removeAllViews();
        // With a null or empty list, the group is left with no buttons.
        if (((ValuesListField) formField).getValues() == null || ((ValuesListField) formField).getValues().isEmpty())
            return;
        for (Pair<String, String> option : ((ValuesListField) formField).getValues()) {
            RadioButton rb = new RadioButton(getContext());
            // The value goes in the tag for matching and saving; the label is what the user sees.
            rb.setTag(option.first);
            rb.setText(option.second);
            rb.setAllCaps(true);
            rb.setGravity(Gravity.CENTER);
            // A non-editable field gets unclickable buttons, so the user cannot change the choice.
            rb.setClickable(formField.isEditable());
            radioGroup.addView(rb);
        }
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        radioGroup = findViewById(R.id.btn_container);
        updateVisibility();
    }

    @Override
    public void updateVisibility() {
        super.updateVisibility();
        // Detached while rebuilding and checking, so this sync neither rewrites the model text nor
        // calls the change handler.
        radioGroup.setOnCheckedChangeListener(null);
        rebuildOptions();
        if (!TextUtils.isEmpty(formField.getText())) {
            // findViewWithTag compares with equals(), so the text must equal an option value
            // exactly; when nothing matches, no button is checked.
            RadioButton selected = radioGroup.findViewWithTag(formField.getText());
            if (selected != null)
                radioGroup.check(selected.getId());
        }
        radioGroup.setOnCheckedChangeListener(formField.isEditable() ? this : null);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.field_toggle_group;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton rb = radioGroup.findViewById(checkedId);
        // The checked button's value tag becomes the new field text; the listener hears of it only
        // when a change handler is set.
        formField.setText((String) rb.getTag());
        if (!TextUtils.isEmpty(formField.getChangeHandler()))
            listener.onChange(this);
    }

}
