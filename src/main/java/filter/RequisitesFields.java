/*
 * Shows a filter form for a counterparty's name, INN and KPP, linked to a ReferenceCriteria.
 * buildFields creates three text fields from the criteria's owner, reference and detail;
 * applyFieldValues refills the views from it; buildSummaries copies the views back and makes a
 * chip for each non-empty value; and onChipRemoved clears one value and notifies the listener.
 */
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

public class RequisitesFields extends FilterPanel {
    /**
     * Shared criteria, read when fields are built or refreshed and written on summaries and chip
     * removal.
     */
    private ReferenceCriteria requisites;

    public RequisitesFields(Fragment fragment, ViewGroup layout, ViewGroup row, ReferenceCriteria criteria) {
        super(fragment, layout, row);
        requisites = criteria;
    }

    @Override
    public void onChipRemoved(String code) {
        // Chip codes equal the field names; removal stores null rather than an empty string, and
        // unknown codes only trigger the listener call.
        switch (code) {

            case "NAME":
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
        // All three fields are always added, in the order name, INN, KPP, and each starts from the
        // matching criteria value.
        List<FormItem> fields = new ArrayList<>();

        // наименование
        WidgetField nameField = new WidgetField();
        nameField.setName("NAME");
        nameField.setCaption(getString(R.string.Name));
        nameField.setValueType(FieldType.STRING);
        nameField.setType(WidgetField.WidgetType.EDIT_TEXT);
        nameField.setEnabled(true);
        nameField.setRequired(true);
        nameField.setEditable(true);
        nameField.setText(requisites.getOwner());

        // инн
        WidgetField innField = new WidgetField();
        innField.setName("INN");
        innField.setCaption(getString(R.string.INN));
        innField.setValueType(FieldType.DIGITS);
        innField.setType(WidgetField.WidgetType.EDIT_TEXT);
        innField.setEnabled(true);
        innField.setRequired(true);
        innField.setEditable(true);
        // INN is limited to 12 digits.
        innField.setMaxLength(12);
        innField.setText(requisites.getReference());

        // кпп
        WidgetField kppField = new WidgetField();
        kppField.setName("KPP");
        kppField.setCaption(getString(R.string.KPP));
        kppField.setValueType(FieldType.DIGITS);
        kppField.setType(WidgetField.WidgetType.EDIT_TEXT);
        kppField.setEnabled(true);
        kppField.setRequired(true);
        kppField.setEditable(true);
        // KPP is limited to 9 digits.
        kppField.setMaxLength(9);
        kppField.setText(requisites.getDetail());

        fields.add(nameField);
        fields.add(innField);
        fields.add(kppField);

        return fields;
    }

    @Override
    protected void applyFieldValues() {
        // Only keys present in fieldViews are visited, so names must match those set in
        // buildFields.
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
