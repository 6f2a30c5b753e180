/*
 * A text field view that adds a button to the TextFieldView flow. The button is shown only for
 * fields marked required; it takes its text from the default value and an optional icon from a
 * drawable name, and forwards taps to the FieldsListener. Space for it is reserved through the
 * value's bottom padding and the help button's bottom margin, both recomputed on every measure
 * pass.
 */
package com.valritix.mbcphone.widget.fields;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.util.ThemeUtils;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.Keyboard;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import listeners.FieldsListener;

public class TextWithButtonFieldView extends TextFieldView {

    private Button button;

    public TextWithButtonFieldView(Context context, WidgetField formField, FieldsListener listener) {
        super(context, formField, listener);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.field_text_with_button;
    }

    @Override
    public void bindViews() {
        // button must be found before super.bindViews, because that call runs updateVisibility,
        // which this class overrides to use button.
        button = findViewById(R.id.button);
        super.bindViews();
    }

    @Override
    public void updateVisibility() {
        super.updateVisibility();
        // The button's visibility, text and icon are all driven by the required flag and the
        // default value.
        button.setVisibility(formField.isRequired() ? VISIBLE : GONE);
        button.setText(formField.getDefaultValue());
        if (formField.isRequired()) {
            if (!TextUtils.isEmpty(formField.getPlaceholder())) {
                int placeholderResId = getContext().getResources().getIdentifier(formField.getPlaceholder(), "drawable",
                        getContext().getPackageName());
                // getIdentifier gives 0 for an unknown name, so the icon is set only when the
                // drawable exists.
                if (placeholderResId > 0) {
                    button.setCompoundDrawablesWithIntrinsicBounds(ThemeUtils.loadIconDrawable(getContext(), placeholderResId), null, null, null);
                    button.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelSize(R.dimen.button_drawable_padding));
                }
            }
            if (!TextUtils.isEmpty(formField.getClickAction())) {
                // Taps are wired only when a click action is set.
                button.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Other ids, such as the help button or error text, go to TextFieldView.onClick.
        if (v.getId() != R.id.button) {
            super.onClick(v);
        } else {
            if (formField.isEnabled()) {
                // Enabled fields clear focus through the Activity context; disabled ones only hide
                // the keyboard for the button. The listener is told in either case.
                Keyboard.clearFocusAndHideKeyboard((Activity) getContext());

            } else {
                Keyboard.hideKeyboardFromView(v);
            }
            listener.onClick(this);
        }
    }

    @Override
    protected int getValueBottomPadding() {
        // This reserves the button's minimum height plus its top and bottom margins, for example
        // 48 + 8 + 8 = 64. When the field is not required, or the sum is 0, the edit text keeps
        // its bottom padding.
        int valueBottomPadding =
                formField.isRequired() ? button.getMinHeight() + ((ViewGroup.MarginLayoutParams) button.getLayoutParams()).bottomMargin + ((ViewGroup.MarginLayoutParams) button.getLayoutParams()).topMargin : 0;
        return valueBottomPadding > 0 ? valueBottomPadding : editText.getPaddingBottom();
    }

    private void updateBottomMargin() {
        // Required fields give the help button the same bottom margin as the value's bottom
        // padding; otherwise it keeps its current margin.
        int margin = formField.isRequired() ? getValueBottomPadding() : ((ViewGroup.MarginLayoutParams) warningButton.getLayoutParams()).bottomMargin;
        ((ViewGroup.MarginLayoutParams) warningButton.getLayoutParams()).bottomMargin = margin;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The margin is set before super.onMeasure, which applies the paddings and measures the
        // children.
        updateBottomMargin();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
