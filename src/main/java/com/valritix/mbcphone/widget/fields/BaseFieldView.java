/*
 * A base for form field views: a horizontal LinearLayout that holds a WidgetField model and a
 * FieldsListener, inflates the layout its subclass names into itself, and then lets the subclass
 * find its child views. Inflation and bindViews both run inside this constructor, so subclass
 * overrides of getLayoutID and bindViews execute before any subclass constructor body assigns its
 * own fields. Error display and visibility follow the model's validation result and its label and
 * type flags. Subclasses that own an edit text, input layout or error view expose them by
 * overriding the getters that return null here.
 */
package com.valritix.mbcphone.widget.fields;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritix.mbcphone.view.styled.StyledAppCompatTextView;
import com.valritix.mbcphone.view.styled.StyledTextInputLayout;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import listeners.FieldsListener;

public abstract class BaseFieldView extends LinearLayout {

    protected WidgetField formField;
    protected FieldsListener listener;

    public BaseFieldView(Context context, WidgetField formField, FieldsListener fieldsListener) {
        super(context);
        this.formField = formField;
        this.listener = fieldsListener;
        setOrientation(HORIZONTAL);
        // formField is assigned above first, because getLayoutID and bindViews may read it.
        inflateLayout(getLayoutID(), this);
    }

    protected abstract int getLayoutID();

    public EditText getEditText() {
        return null;
    }

    public StyledTextInputLayout getInputLayout() {
        return null;
    }

    public StyledAppCompatTextView getErrorTextView() {
        return null;
    }

    public WidgetField getFormField() {
        return formField;
    }

    /**
     * One pixel is added before truncating, so the width rounds up; for example, 99.4 becomes 100.
     * Empty or null text measures 0.
     */
    protected int measureTextWidth(TextView source, String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        } else {
            return (int) (source.getPaint().measureText(text) + 1);
        }
    }

    public void inflateLayout(int layoutID, ViewGroup parent) {
        if (getContext() != null) {
            LayoutInflater.from(getContext()).inflate(layoutID, parent, true);
            // This runs only after inflation, so findViewById can see the new children. With no
            // context, nothing is inflated and bindViews is skipped.
            bindViews();
        }
    }

    protected void bindViews() {

    }

    protected void updateErrorView() {
        if (getErrorTextView() == null) {
            return;
        }
        // The error shows only when the field has both a validator and a validation result. The
        // single-line mode is read from the result, so it survives a rebind.
        final boolean errorVisible = formField.getValidator() != null && formField.getValidationResult() != null;
        final boolean fullErrorLine = formField.getValidationResult() != null
                && formField.getValidationResult().isSingleLine();
        final String errorText = formField.getValidationResult() != null ? formField.getValidationResult().getMessage() : null;
        getErrorTextView().setText(errorText);
        getErrorTextView().setVisibility(errorVisible ? VISIBLE : GONE);
        getErrorTextView().setSingleLine(fullErrorLine);
    }

    /**
     * Переключение текста ошибки в многострочное/однострочное её отображение.
     */
    protected void toggleErrorLine() {
        final StyledAppCompatTextView errorTextView = getErrorTextView();
        if (errorTextView == null) {
            return;
        }
        if (formField.getValidationResult() != null) {
            boolean fullText = formField.getValidationResult().isSingleLine();
            // The flag is flipped on the result as well as on the view, so a later updateErrorView
            // restores the same mode.
            formField.getValidationResult().setSingleLine(!fullText);
            errorTextView.setSingleLine(!fullText);
        }
    }

    public void updateVisibility() {
        // The view is shown only when the label is visible and the field type is not HIDDEN.
        setVisibility(formField.isLabelVisible() && formField.getType() != WidgetField.WidgetType.HIDDEN ?
                VISIBLE : GONE);
    }
}
