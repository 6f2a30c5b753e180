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

import d2.FormItem;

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
                requisites.setName(null);
                break;
            case "INN":
                requisites.setInn(null);
                break;
            case "KPP":
                requisites.setKpp(null);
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
        field1.setLabel(getString2(R.string.Name));
        field1.setDataType(FieldType.STRING);
        field1.setWidgetType(WidgetField.WidgetType.EDIT_TEXT);
        field1.setEnabled(true);
        field1.setClearable(true);
        field1.setMultiline(false);
        field1.setValue(requisites.getName());

        // инн
        WidgetField field2 = new WidgetField();
        field2.setName("INN");
        field2.setLabel(getString2(R.string.INN));
        field2.setDataType(FieldType.DIGITS);
        field2.setWidgetType(WidgetField.WidgetType.EDIT_TEXT);
        field2.setEnabled(true);
        field2.setClearable(true);
        field2.setMultiline(false);
        // Twelve digits is the longer INN form, so shorter INNs fit too.
        field2.setMaxLength(12);
        field2.setValue(requisites.getInn());

        // кпп
        WidgetField field3 = new WidgetField();
        field3.setName("KPP");
        field3.setLabel(getString2(R.string.KPP));
        field3.setDataType(FieldType.DIGITS);
        field3.setWidgetType(WidgetField.WidgetType.EDIT_TEXT);
        field3.setEnabled(true);
        field3.setClearable(true);
        field3.setMultiline(false);
        // KPP is nine digits.
        field3.setMaxLength(9);
        field3.setValue(requisites.getKpp());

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
                    ((BaseFieldView)entry.getValue()).getFormField().setValue(requisites.getName());
                    ((BaseFieldView)entry.getValue()).refresh();
                    break;


                case "INN":
                    ((BaseFieldView)entry.getValue()).getFormField().setValue(requisites.getInn());
                    ((BaseFieldView)entry.getValue()).refresh();
                    break;


                case "KPP":
                    ((BaseFieldView)entry.getValue()).getFormField().setValue(requisites.getKpp());
                    ((BaseFieldView)entry.getValue()).refresh();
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
                    String name = field.getValue();
                    requisites.setName(field.getValue());
                    if (!TextUtils.isEmpty(name)) {
                        filters.add(new FilterChip(entry.getKey(), name));
                    }
                    break;

                case "INN":
                    String inn = ((BaseFieldView)entry.getValue()).getFormField().getValue();
                    requisites.setInn(inn);
                    if (!TextUtils.isEmpty(inn)) {
                        filters.add(new FilterPanel.FilterChip(entry.getKey(), inn));
                    }
                    break;

                case "KPP":
                    String kpp = ((BaseFieldView)entry.getValue()).getFormField().getValue();
                    requisites.setKpp(kpp);
                    if (!TextUtils.isEmpty(kpp)) {
                        filters.add(new FilterPanel.FilterChip(entry.getKey(), kpp));
                    }
                    break;

            }
        }

        return filters;
    }

}
