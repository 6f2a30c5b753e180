/*
 * Builds the act of acceptance edit form on top of the invoice form and adds two VAT totals, at 18
 * and 20 percent. It plugs in its own fields listener and treats both VAT sum fields as amounts.
 * After the inherited sync it copies the text of those fields from the adapter's field map into
 * the target structure.
 */
package com.valritix.mbcphone.widget.forms;

import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseStructure;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import java.util.Map;

import listeners.FieldEventListener;
import z0.FormAdapter;

public class ActOfAcceptanceEditFormBuilder extends InvoiceEditFormBuilder {
    private ActOfAcceptanceFieldsListener fieldsListener;
    
    public ActOfAcceptanceEditFormBuilder(ClientProfile clientProfile) {
        super(clientProfile);
    }
    
    @Override
    protected InvoiceFieldsListener createFieldsListener(RecyclerView parentView) {
        // Kept in its own field so that getFieldsListener returns this same instance that the form
        // uses.
        this.fieldsListener = new ActOfAcceptanceFieldsListener(parentView, bankData);
        return fieldsListener;
    }

    @Override
    public FieldEventListener getFieldsListener() {
        return fieldsListener;
    }

    @Override
    protected boolean isAmountField(WidgetField formField) {
        return super.isAmountField(formField) ||
                "NdsSum18".equals(formField.getName()) ||
                "NdsSum20".equals(formField.getName());
    }

    @Override
    public void syncStructureWithFormData(BaseStructure targetStruct) {
        super.syncStructureWithFormData(targetStruct);

        // The field map comes from the adapter set on the recycler view, so this runs only after
        // the form is built, and both VAT keys are expected in it.
        RecyclerView recyclerView = formView.findViewById(R.id.recyclerView);
        Map<String, WidgetField> fieldsByKey = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();

        targetStruct.setFieldValue("NdsSum18", fieldsByKey.get("NdsSum18").getText());
        targetStruct.setFieldValue("NdsSum20", fieldsByKey.get("NdsSum20").getText());
    }
}
