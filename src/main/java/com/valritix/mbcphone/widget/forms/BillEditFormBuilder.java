/*
 * Builds the bill edit form on top of the invoice form and adds three VAT totals, at 10, 18 and 20
 * percent. After the inherited build it marks the receiver account field visible. It plugs in a
 * bill-specific listener and treats the three VAT sum fields as amounts. After the inherited sync
 * it copies their text into the target structure.
 */
package com.valritix.mbcphone.widget.forms;

import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.BaseStructure;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import java.util.Map;

import z0.FormAdapter;

public class BillEditFormBuilder extends InvoiceEditFormBuilder {

    private BillFieldsListener fieldsListener;

    public BillEditFormBuilder(ClientProfile bankData) {
        super(bankData);
    }

    @Override
    public void buildForm(BaseDocument document, String orderType) {
        super.buildForm(document, orderType);
        // The receiver account is picked from the customer's accounts: its field offers the pick
        // only once marked visible.
        RecyclerView recyclerView = formView.findViewById(R.id.recyclerView);
        Map<String, WidgetField> fieldsByKey = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        fieldsByKey.get("ReceiverAccount").setVisible(true);
    }

    @Override
    protected  InvoiceFieldsListener createFieldsListener(RecyclerView parentView) {
        // Stored so that getFieldsListener, narrowed to the bill listener type, returns the same
        // instance the form uses.
        this.fieldsListener = new BillFieldsListener(parentView, bankData);
        return fieldsListener;
    }

    @Override
    public BillFieldsListener getFieldsListener() {
        return fieldsListener;
    }

    @Override
    protected boolean isAmountField(WidgetField formField) {
        return super.isAmountField(formField) ||
                "NdsSum10".equals(formField.getName()) ||
                "NdsSum18".equals(formField.getName()) ||
                "NdsSum20".equals(formField.getName());
    }

    @Override
    public void syncStructureWithFormData(BaseStructure targetStruct) {
        super.syncStructureWithFormData(targetStruct);

        // The three VAT keys are read from the adapter's field map, so the form must already be
        // built.
        RecyclerView recyclerView = formView.findViewById(R.id.recyclerView);
        Map<String, WidgetField> fieldsByKey = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();

        targetStruct.setFieldValue("NdsSum10", fieldsByKey.get("NdsSum10").getText());
        targetStruct.setFieldValue("NdsSum18", fieldsByKey.get("NdsSum18").getText());
        targetStruct.setFieldValue("NdsSum20", fieldsByKey.get("NdsSum20").getText());
    }
}
