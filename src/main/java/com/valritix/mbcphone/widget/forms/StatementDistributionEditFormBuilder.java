/*
 * Fills the add and edit form for statement distribution settings and copies its values back.
 * buildForm takes the structure's "editForm" field groups, writes readable period and format
 * labels into their widgets, makes every field visible, and shows the first group in a
 * RecyclerView through DistributionFieldsAdapter with a StatementDistributionFieldsListener. When
 * saving, syncStructureWithFormData reads the adapter's field map and writes the period and format
 * codes back into the document. The inherited formView must be set before buildForm, because both
 * the label lookup and the RecyclerView come from it.
 */
package com.valritix.mbcphone.widget.forms;

import form.FormItem;
import android.text.TextUtils;
import android.util.Pair;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.ExportFormatLabels;

import com.valritix.mbcphone.adapters.DistributionFieldsAdapter;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseStructure;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;

import z0.FormAdapter;

/**
 * StatementDistributionEditFormBuilder class for filling form of add/edit statement distribution settings
 *
 */
public class StatementDistributionEditFormBuilder extends EditFormBuilder {

    private ClientProfile bankData;
    private StatementDistributionFieldsListener fieldsListener;

    public StatementDistributionEditFormBuilder(ClientProfile bankData) {
        this.bankData = bankData;
    }

    /**
     * Returns null while formView is unset, so any label resolved before the form view is set
     * becomes null.
     */
    private String getString(int stringId) {
        return formView != null ? formView.getContext().getString(stringId) : null;
    }

    public void buildForm(final BaseStructure document, final String action) {

        // The first element is a sorted map of field groups, and the second maps field names to
        // their widgets.
        Pair fieldsPair = document.buildFieldGroups("editForm");

        // When the structure has no "editForm" groups, nothing is built and getFieldsListener
        // keeps its previous value, which may be null.
        if (fieldsPair == null) return;

        syncFormDataWithStructure((Map<String, WidgetField>) fieldsPair.second, document);
        // The structure's widgets come in unselectable: the period and format fields open their
        // dictionaries only once visible, as the form builders mark the fields they show.
        for (WidgetField field : ((Map<String, WidgetField>) fieldsPair.second).values()) {
            field.setVisible(true);
        }

        final RecyclerView recyclerView = formView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(formView.getContext()));

        fieldsListener = new StatementDistributionFieldsListener(recyclerView, bankData);
        DistributionFieldsAdapter adapter = new DistributionFieldsAdapter();
        adapter.setCallbacks(fieldsListener);

        // Only the first group in sort order is shown; any other groups are not placed in the
        // list.
        ArrayList<FormItem> widgetFields = (ArrayList<FormItem>) ((SortedMap) fieldsPair.first).values().toArray()[0];
        adapter.setFields(widgetFields);

        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public StatementDistributionFieldsListener getFieldsListener() {
        return fieldsListener;
    }

    @Override
    public void syncFormDataWithStructure(final Map<String, WidgetField> form, final BaseStructure structure) {

        super.syncFormDataWithStructure(form, structure);

        String exportPeriodCode = structure.getMetaField("ExportPeriodCode").getStringValue("");
        // Example: an empty "ExportPeriodCode" gives an empty label. Any other code is mapped to a
        // string resource through ExportFormatLabels and resolved through the form view.
        String exportPeriod = !TextUtils.isEmpty(exportPeriodCode) ? getString(ExportFormatLabels.getDistributionLabelRes(exportPeriodCode)) : "";
        form.get("ExportPeriod").setText(exportPeriod);

        String exportFormatCode = structure.getMetaField("ExportFormatCode").getStringValue("");
        String exportFormat = !TextUtils.isEmpty(exportFormatCode) ? getString(ExportFormatLabels.getFormatLabelRes(exportFormatCode)) : "";
        form.get("ExportFormat").setText(exportFormat);
    }

    @Override
    public void syncStructureWithFormData(final BaseStructure document) {

        super.syncStructureWithFormData(document);

        RecyclerView recyclerView = formView.findViewById(R.id.recyclerView);
        FormAdapter adapter = (FormAdapter) recyclerView.getAdapter();
        // The adapter set in buildForm must be a FormAdapter; its field map supplies the code
        // widgets read below.
        Map<String, WidgetField> form = adapter.getFieldMap();

        // Writes the codes themselves, not the labels shown in "ExportPeriod" and "ExportFormat",
        // back to the document.
        document.setFieldValue("ExportPeriodCode", form.get("ExportPeriodCode").getText());
        document.setFieldValue("ExportFormatCode", form.get("ExportFormatCode").getText());
    }
}
