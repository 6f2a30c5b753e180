/*
 * Builds the edit form for a free-form document as a RecyclerView list and moves values between
 * the form and the document. buildForm takes the document's "editForm" field groups and syncs the
 * widgets with the document. It then wires one FreeDocumentFieldsListener into the adapter as both
 * event listener and value provider and sets it up for a new document or a reply. formView must be
 * set before buildForm, and the methods that read the RecyclerView's adapter need buildForm to
 * have run first. Attachments are synced separately from the base sync in both directions.
 */
package com.valritix.mbcphone.widget.forms;

import android.text.TextUtils;
import android.util.Pair;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.adapters.DocumentEditFormRVAdapter;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.BaseStructure;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.widget.fields.model.GroupField;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import form.FormItem;
import formfields.AttachmentField;

import z0.FormAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

public class FreeDocumentEditFormBuilder extends DocumentEditFormBuilder {

    private static final String REPLY_DIVIDER = "\n= = = =\n";

    private ClientProfile bankData;
    /**
     * A new listener is made by each buildForm that gets field groups, and it is null before the
     * first one.
     */
    private FreeDocumentFieldsListener fieldsListener;

    public FreeDocumentEditFormBuilder(ClientProfile bankData) {
        this.bankData = bankData;
    }

    @Override
    public void buildForm(BaseDocument document, String actionID) {

        // A null result leaves the form unbuilt: no adapter is set and fieldsListener keeps its
        // previous value.
        Pair editData = document.buildFieldGroups("editForm");
        if (editData == null) {
            return;
        }
        // Unchecked casts: first holds the field groups in display order, second holds the
        // widgets by key.
        SortedMap<GroupField, ArrayList<FormItem>> fieldOrder = (SortedMap<GroupField, ArrayList<FormItem>>) editData.first;
        Map<String, WidgetField> formData = (Map<String, WidgetField>) editData.second;


        // Widgets get the document's values before the adapter receives them.
        syncFormDataWithStructure(formData, document);

        RecyclerView rvFormData = formView.findViewById(R.id.recyclerView);
        rvFormData.setHasFixedSize(true);
        rvFormData.setLayoutManager(new LinearLayoutManager(formView.getContext()));
        fieldsListener = new FreeDocumentFieldsListener(rvFormData, bankData);

        final DocumentEditFormRVAdapter adapter = new DocumentEditFormRVAdapter();
        adapter.setFieldEventListener(fieldsListener);
        adapter.setFieldValueProvider(fieldsListener);
        adapter.setData(fieldOrder, formData);
        rvFormData.setAdapter(adapter);

        // The first flag is true when the document has no bank record id, and the second when the
        // form is opened to reply; notifyDataSetChanged then redraws whatever setupFields changed.
        fieldsListener.setupFields(
                TextUtils.isEmpty(document.getBankRecordId()),
                "REPLY".equals(actionID));
        adapter.notifyDataSetChanged();

        // This relies on the adapter being a FormAdapter and the form holding a MessageType field.
        if (bankData.getCard().isReplyEnabled())
            ((FormAdapter<?>) rvFormData.getAdapter()).getFieldsByKey().get("MessageType").setLabelVisible(false);
    }

    @Override
    public FreeDocumentFieldsListener getFieldsListener() {
        return fieldsListener;
    }

    @Override
    protected boolean isAmountField(WidgetField fld) {
        // Поля Сумма нет в форме нет
        return false;
    }

    /**
     * Hides and locks MessageType and BranchName, and locks Title while leaving it visible; it
     * needs the adapter that buildForm sets.
     */
    protected void setFieldsDisabledIfReply() {
        RecyclerView rvFormData = formView.findViewById(R.id.recyclerView);
        Map<String, WidgetField> mapFields = ((FormAdapter)rvFormData.getAdapter()).getFieldsByKey();
        mapFields.get("MessageType").setVisible(false);
        mapFields.get("BranchName").setVisible(false);
        mapFields.get("MessageType").setEditable(false);
        mapFields.get("BranchName").setEditable(false);
        mapFields.get("Title").setEditable(false);
    }

    @Override
    protected void syncFormDataWithStructure(Map<String, WidgetField> formData, BaseStructure structure) {
        super.syncFormDataWithStructure(formData, structure);
        // The form must contain an AttachmentField under "Attachments". A null list is replaced
        // with an empty one that the document holds too, so the sizes summed from the document
        // count the files attached on the form.
        AttachmentField field = (AttachmentField) formData.get("Attachments");

        // The Attachments meta value must be a List or null.
        List items = (List) structure.getMetaField("Attachments").getValue();
        if (items == null) {
            items = new ArrayList<>();
            structure.setFieldValue("Attachments", items);
        }
        field.setItems(items);
    }

    @Override
    public void syncStructureWithFormData(BaseStructure document) {
        // Attachments are written back after the base sync, taken from the AttachmentField's
        // current items.
        super.syncStructureWithFormData(document);
        RecyclerView rvFormData = formView.findViewById(R.id.recyclerView);
        Map<String, WidgetField> formData = ((FormAdapter)rvFormData.getAdapter()).getFieldsByKey();
        AttachmentField field = (AttachmentField) formData.get("Attachments");

        document.setFieldValue("Attachments", field.getItems());
    }

}
