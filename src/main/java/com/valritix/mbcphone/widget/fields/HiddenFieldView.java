/*
 * A field view that only inflates the field_hidden layout; it adds no child views, listeners or
 * value handling of its own.
 */
package com.valritix.mbcphone.widget.fields;

import android.content.Context;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import listeners.FieldsListener;

public class HiddenFieldView extends BaseFieldView {
    public HiddenFieldView(Context context, WidgetField formField, FieldsListener fieldsListener) {
        super(context, formField, fieldsListener);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.field_hidden;
    }
}
