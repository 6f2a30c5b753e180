/*
 * Shows a list-of-values field as an autocomplete text view used as a dropdown. Each value is a
 * pair of a stored key and a display label: the form field holds the key while the view shows the
 * label. Picking a row stores its key, notifies the listener if a change handler is named, and
 * refreshes the error line and colors. Focus or a tap opens the list with the keyboard hidden, the
 * warning button shows the help text in a dialog, and tapping the error line toggles it.
 */
package com.valritix.mbcphone.widget.fields;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import app.util.DialogUtils;
import app.util.FieldUtils;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.Keyboard;
import com.valritix.mbcphone.view.styled.StyledAppCompatTextView;
import com.valritix.mbcphone.view.styled.StyledTextInputLayout;

import app.fields.ValuesListField;

import listeners.FieldsListener;

import java.util.ArrayList;
import java.util.List;

public class DropdownField extends BaseFieldView implements View.OnClickListener, View.OnFocusChangeListener {
   
	private AppCompatAutoCompleteTextView dropdownView;
	private ImageButton warningButton;
	private StyledTextInputLayout inputLayout;
    private TextView hintView;
    private StyledAppCompatTextView errorView;
    
	public DropdownField(Context context, ValuesListField field, FieldsListener listener) {
		super(context, field, listener);
	}

	/**
	 * Finds the label for the current key by linear search; for values [("1","Yes"),("2","No")],
	 * text "2" gives "No", while text "3" or a null list gives "".
	 */
	private String getDisplayedValue() {
		if (((ValuesListField) formField).getValues() != null) {
			for (Pair<String, String> entry : ((ValuesListField) formField).getValues()) {
				if (entry.first.equals(formField.getText())) {
					return entry.second;
				}
			}
		}
		return "";
	}

	/**
	 * Labels keep the order of getValues, so an adapter position maps straight to the index of the
	 * same pair in onItemPicked.
	 */
	private List<String> getDisplayedValuesList() {
		List<String> list = new ArrayList<>(((ValuesListField) formField).getValues().size());
		for (Pair<String, String> entry : ((ValuesListField) formField).getValues()) {
			list.add(entry.second);
		}
		return list;
	}
	
	/**
	 * Stores the key of the pair at the picked position, not the shown label.
	 */
	private void onItemPicked(AdapterView adapterView, View view, int position, long id) {
		Pair<String, String> item = ((ValuesListField) formField).getValues().get(position);
		formField.setText(item.first);
		// The listener is only told about the change when the field names a change handler.
		if (!TextUtils.isEmpty(formField.getChangeHandler())) {
			listener.onChange(this);
		}
		updateErrorView();
        FieldUtils.applyFieldColors(this);
	}
    
	private void setupAdapter() {
		// Without values no adapter is set, so the list has nothing to show.
		if (((ValuesListField) formField).getValues() == null) {
			return;
		}
		List<String> list = getDisplayedValuesList();
		dropdownView.setAdapter(new ArrayAdapter(getContext(), R.layout.field_dropdown_list_item, R.id.listItem, list));
		dropdownView.setOnItemClickListener((adapterView, view, position, id) -> {
			onItemPicked(adapterView, view, position, id);
		});
	}
	
	@Override
	public void bindViews() {
		super.bindViews();
		dropdownView = findViewById(R.id.fieldValue);
		warningButton = findViewById(R.id.warningBtn);
		inputLayout = findViewById(R.id.inputLayout);
    	hintView = findViewById(R.id.fieldHint);
    	errorView = findViewById(R.id.fieldError);
    	updateVisibility();
	}
    
    @Override
    public void updateVisibility() {
    	super.updateVisibility();
		inputLayout.setHint(formField.getCaption());
		dropdownView.setText(getDisplayedValue());
		if (formField.isVisible()) {
			setupAdapter();
			dropdownView.setOnFocusChangeListener(this);
			dropdownView.setClickable(true);
			dropdownView.setOnClickListener(this);
		} else {
			dropdownView.setOnFocusChangeListener(null);
			dropdownView.setClickable(false);
			dropdownView.setOnClickListener(null);
			dropdownView.setAdapter(null);
		}
        // The warning button appears only when help text exists, and that text is what the dialog
        // shows.
        if (!TextUtils.isEmpty(formField.getHelpText())) {
            warningButton.setVisibility(VISIBLE);
            warningButton.setOnClickListener(this);
        } else {
            warningButton.setVisibility(GONE);
        }
        // заголовок поля, если есть
		if (!TextUtils.isEmpty(formField.getTitle())) {
			hintView.setText(formField.getTitle());
			hintView.setVisibility(VISIBLE);
		} else {
			hintView.setVisibility(GONE);
		}
		errorView.setOnClickListener(this);
		updateErrorView();
        FieldUtils.applyFieldColors(this);
    }
    
    @Override
    protected int getLayoutID() {
    	return R.layout.field_dropdown_list;
    }
    
    @Override
    public StyledAppCompatTextView getErrorTextView() {
    	return errorView;
    }
    
    @Override
    public EditText getEditText() {
    	return dropdownView;
    }
    
    @Override
    public StyledTextInputLayout getInputLayout() {
    	return inputLayout;
    }

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
        	case R.id.fieldValue: {
        		// The keyboard is hidden first so it does not cover the opened list.
        		Keyboard.hideKeyboardFromView(v);
        		dropdownView.showDropDown();
        		break;
        	}
        	case R.id.warningBtn: {
                // The view's context must be an AppCompatActivity, or these casts throw
                // ClassCastException.
                Keyboard.clearFocusAndHideKeyboard((AppCompatActivity) v.getContext());
                DialogUtils.showTitledTooltipDialog((AppCompatActivity) v.getContext(), formField.getCaption(), formField.getHelpText());
                break;
        	}
            case R.id.fieldError: {
            	toggleErrorLine();
                break;
            }
        }
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == R.id.fieldValue) {
			// Gaining focus opens the list the same way a tap does; losing focus closes it.
			if (hasFocus) {
				Keyboard.hideKeyboardFromView(v);
				dropdownView.showDropDown();
        	} else {
        		dropdownView.dismissDropDown();
        	}
		}
	}
    
}
