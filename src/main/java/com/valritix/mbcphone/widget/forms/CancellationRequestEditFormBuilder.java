/*
 * Builds the cancellation request edit form from the document's editForm groups and keeps the
 * cancelled document's type both as a code and as a readable name. buildForm fills the fields from
 * the document and sets up the recycler view with a fresh adapter and listener. It then has the
 * listener prepare the revoke data. The type code travels in the field's empty text while its text
 * shows the name, and syncing back writes the code.
 */
package com.valritix.mbcphone.widget.forms;

import android.util.Pair;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.PaymentFormatUtils;

import com.valritix.mbcphone.adapters.DocumentEditFormRVAdapter;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.BaseStructure;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.widget.fields.model.GroupField;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import form.FormItem;

import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;

import z0.FormAdapter;

public class CancellationRequestEditFormBuilder extends DocumentEditFormBuilder {
    private ClientProfile bankData;
    private CancellationRequestFieldsListener fieldsListener;
    private boolean isRevokeFromDoc;

    public CancellationRequestEditFormBuilder(ClientProfile bankData, boolean revokeFromDoc) {
        this.bankData = bankData;
        this.isRevokeFromDoc = revokeFromDoc;
    }
    
    @Override
    public void buildForm(BaseDocument documentObj, String filterName) {
        Pair<SortedMap<GroupField, ArrayList<FormItem>>, Map<String, WidgetField>> formData = documentObj.buildFieldGroups("editForm");
        // Without field groups no form is built: the view is left untouched and the listener stays
        // unset.
        if (formData == null) {
            return;
        }
        SortedMap<GroupField, ArrayList<FormItem>> groups = formData.first;

        // Fields are filled from the document before the adapter receives them, so the first
        // drawing shows the stored values.
        syncFormDataWithStructure(formData.second, documentObj);

        RecyclerView recyclerView = formView.findViewById(R.id.recyclerView);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(formView.getContext()));
        // A new listener is made on each build, and getFieldsListener returns the latest one.
        fieldsListener = new CancellationRequestFieldsListener(recyclerView, bankData);

        DocumentEditFormRVAdapter formAdapter = new DocumentEditFormRVAdapter();
        formAdapter.setFieldEventListener(fieldsListener);
        formAdapter.setData(groups, formData.second);
        recyclerView.setAdapter(formAdapter);

        // Runs after the adapter is attached to the recycler view that the listener holds. It gets
        // true when the request was not started from a document, and the whole list is redrawn
        // afterwards.
        fieldsListener.setupDataForRevoke(!isRevokeFromDoc);
        formAdapter.notifyDataSetChanged();
    }
    
    @Override
    public CancellationRequestFieldsListener getFieldsListener() {
        return fieldsListener;
    }

    @Override
    protected boolean isAmountField(WidgetField formField) {
        // Only CancelDocAmount counts as an amount here; the inherited rule is not consulted.
        return "CancelDocAmount".equals(formField.getName());
    }

    @Override
    protected void syncFormFieldWithStructure(WidgetField formField, BaseStructure targetStruct) {
        super.syncFormFieldWithStructure(formField, targetStruct);

        if ("CancelDocType".equals(formField.getName())) {
            // A missing type defaults to PaymentOrder. That code is kept in the empty text, and
            // the field shows the name PaymentFormatUtils gives for it.
            String docType = targetStruct.getMetaField(formField.getName()).getStringValue("PaymentOrder");
            formField.setEmptyText(docType);
            formField.setText(PaymentFormatUtils.getDocumentTypeName(formView.getContext(), docType));
        }
    }

    @Override
    public void syncStructureWithFormData(BaseStructure targetStruct) {
        super.syncStructureWithFormData(targetStruct);

        RecyclerView recyclerView = formView.findViewById(R.id.recyclerView);
        Map<String, WidgetField> fieldsByKey = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();

        WidgetField field = fieldsByKey.get("CancelDocType");
        // The code kept in the empty text is written last, after the inherited sync, so the
        // structure gets the code rather than the shown name.
        targetStruct.setFieldValue(field.getName(), field.getEmptyText());
    }
}
