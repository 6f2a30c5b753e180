package filter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.criteria.ReferenceCriteria;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.FieldType;
import com.valritix.mbcphone.widget.fields.BaseFieldView;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import form.FormItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Filter panel for counterparty requisites: name, INN and KPP, all stored in the shared
 * ReferenceCriteria.
 */
public class RequisitesFields extends FilterPanel {
    private ReferenceCriteria requisites;

    public RequisitesFields(Fragment fragment, ViewGroup layout, ViewGroup row, ReferenceCriteria criteria) {
        super(fragment, layout, row);
        requisites = criteria;
    }

    @Override
    public void onChipRemoved(String code) {
        switch (code) {

            case "NAME":
                // Chip removal clears with null, while buildSummaries stores whatever the field
                // holds. Either way TextUtils.isEmpty treats the value as unset.
                requisites.setOwner(null);
                break;
            case "INN":
                requisites.setReference(null);
                break;
            case "KPP":
                requisites.setDetail(null);
                break;
        }
        if (listener != null) {
            listener.onFiltersChanged();
        }
    }

    @Override
    protected List<FormItem> buildFields() {
        List<FormItem> fields = new ArrayList<>();

        // наименование
        WidgetField field1 = new WidgetField();
        field1.setName("NAME");
        field1.setCaption(getString2(R.string.Name));
        field1.setValueType(FieldType.STRING);
        field1.setType(WidgetField.WidgetType.EDIT_TEXT);
        field1.setEnabled(true);
        field1.setRequired(true);
        field1.setEditable(true);
        field1.setText(requisites.getOwner());

        // инн
        WidgetField field2 = new WidgetField();
        field2.setName("INN");
        field2.setCaption(getString2(R.string.INN));
        field2.setValueType(FieldType.DIGITS);
        field2.setType(WidgetField.WidgetType.EDIT_TEXT);
        field2.setEnabled(true);
        field2.setRequired(true);
        field2.setEditable(true);
        // Twelve digits is the longer INN form, so shorter INNs fit too.
        field2.setMaxLength(12);
        field2.setText(requisites.getReference());

        // кпп
        WidgetField field3 = new WidgetField();
        field3.setName("KPP");
        field3.setCaption(getString2(R.string.KPP));
        field3.setValueType(FieldType.DIGITS);
        field3.setType(WidgetField.WidgetType.EDIT_TEXT);
        field3.setEnabled(true);
        field3.setRequired(true);
        field3.setEditable(true);
        // KPP is nine digits.
        field3.setMaxLength(9);
        field3.setText(requisites.getDetail());

        fields.add(field1);
        fields.add(field2);
        fields.add(field3);

        return fields;
    }

    @Override
    protected void applyFieldValues() {
        for (Map.Entry<String, View> entry : fieldViews.entrySet()) {
            switch (entry.getKey()) {
                case "NAME":
                    ((BaseFieldView)entry.getValue()).getFormField().setText(requisites.getOwner());
                    ((BaseFieldView)entry.getValue()).updateVisibility();
                    break;


                case "INN":
                    ((BaseFieldView)entry.getValue()).getFormField().setText(requisites.getReference());
                    ((BaseFieldView)entry.getValue()).updateVisibility();
                    break;


                case "KPP":
                    ((BaseFieldView)entry.getValue()).getFormField().setText(requisites.getDetail());
                    ((BaseFieldView)entry.getValue()).updateVisibility();
                    break;
            }
        }
    }

    @Override
    protected boolean validateAmounts() {
        return true;
    }

    @Override
    protected List<FilterChip> buildSummaries() {
        List<FilterPanel.FilterChip> filters = new ArrayList<>();

        for (Map.Entry<String, View> entry : fieldViews.entrySet()) {
            switch (entry.getKey()) {
                case "NAME":
                    WidgetField field = ((BaseFieldView)entry.getValue()).getFormField();
                    String name = field.getText();
                    requisites.setOwner(field.getText());
                    if (!TextUtils.isEmpty(name)) {
                        filters.add(new FilterChip(entry.getKey(), name));
                    }
                    break;

                case "INN":
                    String inn = ((BaseFieldView)entry.getValue()).getFormField().getText();
                    requisites.setReference(inn);
                    if (!TextUtils.isEmpty(inn)) {
                        filters.add(new FilterPanel.FilterChip(entry.getKey(), inn));
                    }
                    break;

                case "KPP":
                    String kpp = ((BaseFieldView)entry.getValue()).getFormField().getText();
                    requisites.setDetail(kpp);
                    if (!TextUtils.isEmpty(kpp)) {
                        filters.add(new FilterPanel.FilterChip(entry.getKey(), kpp));
                    }
                    break;

            }
        }

        return filters;
    }

}
