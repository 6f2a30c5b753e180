/*
 * Text field that picks its value from a dictionary. A select button, shown only for visible
 * required fields, opens it. For a not-required or disabled field the input itself becomes a
 * non-editable click target that opens the dictionary. Clicks on either go to
 * listener.onCallDictionary, and other ids fall through to TextFieldView.onClick.
 */
package com.valritix.mbcphone.widget.fields;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.Keyboard;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import listeners.FieldsListener;

public class DictionaryFieldView extends TextFieldView {
   
	private ImageButton dictionaryButton;
    
	public DictionaryFieldView(Context context, WidgetField field, FieldsListener listener) {
		super(context, field, listener);
	}

	@Override
	public void bindViews() {
    	// Bound before super.bindViews so the button already exists if the superclass binding
    	// reaches updateVisibility or getValueRightCustomPadding here.
    	dictionaryButton = findViewById(R.id.selectButton);
    	super.bindViews();
	}
    
    @Override
    public void updateVisibility() {
    	super.updateVisibility();
        dictionaryButton.setVisibility((formField.isVisible() && formField.isRequired()) ? View.VISIBLE : View.GONE);
        // вызов справочника исходит или от самой кнопки, либо от поля ввода (если поле не редактируемое!)
		if (formField.isVisible()) {
			if (formField.isRequired()) {
				dictionaryButton.setOnClickListener(this);
			}
			// The input stays enabled so it still gets clicks, but it cannot take focus, show a
			// cursor or be selected, so no keyboard opens and a tap only opens the dictionary.
			if (!formField.isRequired() || !formField.isEnabled()) {
				editText.setEnabled(true);
				editText.setTextIsSelectable(false);
				editText.setFocusable(false);
				editText.setFocusableInTouchMode(false);
				editText.setCursorVisible(false);
				editText.setClickable(true);
				editText.setOnClickListener(this);
			}
		} else {
			editText.setEnabled(false);
		}
    }
    
    @Override
    protected int getValueRightCustomPadding() {
    	// Reserves the button's minimum width on the right only while the button is visible;
    	// otherwise zero.
    	return (dictionaryButton.getVisibility() == View.VISIBLE ? dictionaryButton.getMinimumWidth() : 0);
    }
    
    @Override
    protected int getLayoutID() {
    	return R.layout.field_dictionary;
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fieldValue:
			case R.id.selectButton: {
				Keyboard.clearFocusAndHideKeyboard((Activity) getContext());
				listener.onCallDictionary(this);
				break;
			}
			default: {
				super.onClick(v);
			}
		}
	}
    
}
