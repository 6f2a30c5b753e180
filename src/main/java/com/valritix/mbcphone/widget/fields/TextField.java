/*
 * Shows a caption and a value, formatting the value by the field's value type: an amount with its
 * currency, a large header amount, a date, or the raw text. updateVisibility() refreshes both
 * texts and keeps the value clickable. A click reaches the listener only when the model names a
 * click action.
 */
package com.valritix.mbcphone.widget.fields;

import app.account.AmountFormatter;
import app.account.AmountTextFormatter;
import app.account.DateUtils;
import app.account.ValueParser;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import listeners.FieldsListener;

public class TextField extends BaseFieldView implements View.OnClickListener {
    private TextView valueView;
    private TextView labelView;

    public TextField(Context context, WidgetField formField, FieldsListener listener) {
        super(context, formField, listener);
    }

    private void updateValue() {
        switch (formField.getValueType()) {
            case AMOUNT:
                // The text is formatted by AmountFormatter first and then shown with the field's
                // currency.
                AmountTextFormatter.setTextWithCurrency(valueView, AmountFormatter.formatString(formField.getText()),
                        formField.getCurrency());
                break;
            case AMOUNT_HEADER:
                String amountStr = AmountFormatter.formatString(formField.getText());
                // The size is reset to the extra-large dimension in pixels on every update, before
                // the amount is set.
                float amountNormalSize = getResources().getDimensionPixelSize(R.dimen.extra_large_text_size);
                valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, amountNormalSize);
                // When formatting yields null, the previous value text stays as it was; otherwise
                // the formatted string is parsed back to a double for setAmountTextWithCode().
                if (amountStr != null) {
                    double amountVal = Double.valueOf(amountStr);
                    AmountTextFormatter.setAmountTextWithCode(valueView, amountVal, null, formField.getCurrency());
                }
                break;
            case DATE:
                // Text that cannot be parsed gives null, and that null is passed on to
                // formatDateOrPlaceholder().
                Long millis = ValueParser.parseLocaleLong(formField.getText(), null);
                valueView.setText(DateUtils.formatDateOrPlaceholder(millis));
                break;
            default:
                valueView.setText(formField.getText());
        }
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        labelView = findViewById(R.id.fieldLabel);
        valueView = findViewById(R.id.fieldValue);
        updateVisibility();
    }

    @Override
    public void updateVisibility() {
        super.updateVisibility();
        labelView.setText(formField.getCaption());
        updateValue();
        // Attached on every update; the click action check in onClick() decides whether a tap does
        // anything.
        valueView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.field_text;
    }

    @Override
    public void onClick(View v) {
        // Requires a listener, a non-empty click action and a tap on the value view itself.
        if (null != listener && !TextUtils.isEmpty(formField.getClickAction()) && v.getId() == R.id.fieldValue)
            listener.onClick(this);
    }
}
