/*
 * Builds the editable list form for invoices and acts, and copies its values back into the
 * document. buildForm lays out the field groups in a RecyclerView and attaches a subclass-supplied
 * listener. It then runs the listener's setup steps and refreshes. The goods list, which the base
 * sync does not copy, travels separately in both directions: structure to form while building, and
 * adapter to structure when saving.
 */
package com.valritix.mbcphone.widget.forms;

import com.valritix.mbcphone.widget.fields.model.GroupField;
import form.FormItem;
import android.util.Pair;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.AmountTextFormatter;
import z0.FormAdapter;
import d2.InvoiceGoodsField;

import com.valritix.mbcphone.adapters.DocumentEditFormRVAdapter;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.BaseStructure;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;

public abstract class InvoiceEditFormBuilder extends DocumentEditFormBuilder {

    protected ClientProfile bankData;

    public InvoiceEditFormBuilder(ClientProfile bankData) {
        this.bankData = bankData;
    }

    @Override
    public void buildForm(BaseDocument document, String mode) {
        Pair<SortedMap<GroupField, ArrayList<FormItem>>, Map<String, WidgetField>> formData = document.buildFieldGroups("editForm");

        // With no field groups, the form stays empty and nothing is attached.
        if(formData == null) return;

        syncFormDataWithStructure(formData.second, document);
        // The payer is picked from the counterparties: its INN field offers the pick once marked
        // visible.
        formData.second.get("PayerINN").setVisible(true);

        RecyclerView recyclerView = formView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(formView.getContext()));

        InvoiceFieldsListener fieldsListener = createFieldsListener(recyclerView);

        DocumentEditFormRVAdapter adapter = new DocumentEditFormRVAdapter();
        // The same listener both receives field events and supplies field values to the adapter.
        adapter.setFieldEventListener(fieldsListener);
        adapter.setFieldValueProvider(fieldsListener);
        adapter.setData(formData.first, formData.second);
        recyclerView.setAdapter(adapter);

        // The setup steps run after the adapter holds the data and before refreshData, so the
        // refresh redraws whatever they change.
        fieldsListener.setupNDS();
        fieldsListener.savePayerINN();
        fieldsListener.setupLegalAddressVisibility();
        fieldsListener.setupTemplateName();
        adapter.refreshData();
    }

    protected abstract InvoiceFieldsListener createFieldsListener(RecyclerView recyclerView);

    @Override
    protected boolean isAmountField(WidgetField field) {
        return "DocSum".equals(field.getName());
    }

    @Override
    protected void setupAmountField(WidgetField field) {
        // Every DocSum field shows the "RUR" currency sign, whatever the document's own currency.
        field.setIconName(AmountTextFormatter.currencySign("RUR"));
    }

    @Override
    protected void syncFormDataWithStructure(Map<String, WidgetField> formData, BaseStructure structure) {
        super.syncFormDataWithStructure(formData, structure);

        InvoiceGoodsField goodsField = (InvoiceGoodsField) formData.get("Products");
        //noinspection unchecked
        ArrayList documentProducts = (ArrayList) structure.getMetaField("Products").getValue();
        if(documentProducts != null) {
            // A null product list leaves the goods field as it is, yet it is still marked loaded
            // below.
            goodsField.setProducts(documentProducts);
        }
        goodsField.setLoaded(true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void syncStructureWithFormData(BaseStructure structure) {
        super.syncStructureWithFormData(structure);

        RecyclerView form = formView.findViewById(R.id.recyclerView);
        // Reads the goods field from the adapter attached in buildForm, so that method must have
        // run with data before saving.
        InvoiceGoodsField goodsField = (InvoiceGoodsField) ((FormAdapter<Map.Entry<String, WidgetField>>) form.getAdapter()).getFieldsByKey().get("Products");
        structure.setFieldValue("Products", goodsField.getProducts());
    }
}
