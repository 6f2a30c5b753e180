/*
 * Copies values between a BaseStructure's meta fields and the WidgetFields of a form shown in a
 * RecyclerView. syncFormDataWithStructure fills the form field by field through an overridable
 * per-field step. syncStructureWithFormData reads the adapter's fields back into the structure.
 * formView must be set before either direction is used, since both depend on it.
 */
package com.valritix.mbcphone.widget.forms;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.account.PaymentFormatUtils;
import app.ui2.DictionaryProvider;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseMetaField;
import com.valritix.mbcphone.structures.BaseStructure;
import com.valritix.mbcphone.structures.FieldType;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import app.fields.ValuesListField;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Map;

import z0.FormAdapter;

public abstract class EditFormBuilder {

    protected View formView;

    public View getFormView() {
        return formView;
    }

    public void setFormView(final View formView) {
        this.formView = formView;
    }

    public void syncStructureWithFormData(final BaseStructure structure) {
        // The fields come from the FormAdapter attached to the view with id recyclerView.
        final RecyclerView recyclerView = formView.findViewById(R.id.recyclerView);
        final Map<String, WidgetField> formFields = ((FormAdapter)recyclerView.getAdapter())
                .getItems();
        for (final WidgetField widgetField : formFields.values()) {
            // Only fields with a visible label or marked read-only are written back, and a null
            // text is stored as an empty string.
            if (widgetField.isLabelVisible() || widgetField.isReadOnly())
                structure.setFieldValue(widgetField.getName(), widgetField.getText() != null ? widgetField.getText() : "");
        }
    }

    protected void syncFormDataWithStructure(final Map<String, WidgetField> formFields,
                                             final BaseStructure structure) {
        for (final WidgetField widgetField : formFields.values()) {
            syncFormFieldWithStructure(widgetField, structure);
        }
    }

    protected void syncFormFieldWithStructure(final WidgetField widgetField, final BaseStructure structure) {
        final ConcurrentHashMap<String, BaseMetaField> metaFields = structure.getMetaFields();
        // List fields get their choices from the common dictionary named by the field's label.
        if (widgetField instanceof ValuesListField) {
            ((ValuesListField) widgetField).setItems(DictionaryProvider.getCommonDictionary(formView.getContext(), widgetField.getLabel()));
        }
        // Fields with no meta field of the same name keep their current text.
        if (metaFields.get(widgetField.getName()) != null) {
            // The meta value is read with an empty-string default.
            final String fieldValue = metaFields.get(widgetField.getName()).getStringValue("");
            final String filteredValue = widgetField.getValueType() == FieldType.PHONE && !PaymentFormatUtils.isValidPhone(fieldValue)
                    ? "" // не заполнять поле с невалидным значением
                    : fieldValue;
            widgetField.setText(filteredValue);
        }
    }

}
