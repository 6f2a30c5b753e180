/*
 * Builds the edit form for a card petition document into a RecyclerView. The document's "editForm"
 * field groups become the adapter's data, and a fields listener chosen by document type receives
 * the adapter's field events. The listener is kept so that getFieldsListener can return it.
 */
package com.valritix.mbcphone.widget.forms;

import android.util.Pair;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.adapters.DocumentEditFormRVAdapter;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import java.util.Map;
import java.util.SortedMap;

import listeners.FieldEventListener;
import listeners.FieldsListener;

public class CorpCardPetitionEditFormBuilder extends DocumentEditFormBuilder {

    private FieldsListener fieldsListener;
    protected ClientProfile bankData;

    public CorpCardPetitionEditFormBuilder(ClientProfile bankData) {
        this.bankData = bankData;
    }

    /**
     * Returns null for any type name not listed.
     */
    private FieldsListener createFieldsListener(String documentType, RecyclerView recyclerView) {
        FieldsListener fieldsListener = null;

        switch (documentType)
        {
            case "CorpCardReissue":
                fieldsListener = new ReissueCorpCardPetitionFieldsListener(recyclerView);
                break;
            case "CorpCardBlock":
                fieldsListener = new BlockCorpCardPetitionFieldsListener(recyclerView);
                break;
            case "CorpCardUnblock":
                fieldsListener = new UnblockCorpCardPetitionFieldsListener(recyclerView);
                break;
            case "CorpCardAbroadOperReq":
                fieldsListener = new UsingAbroadCorpCardPetitionFieldsListener(recyclerView);
                break;
        }
        return fieldsListener;
    }

    @Override
    public void buildForm(BaseDocument document, String requestDocumentType) {

        // The pair holds the sorted group layout first and the field map second; null means the
        // document has no editForm structure, so nothing is built.
        Pair editFormStructure = document.buildFieldGroups("editForm");

        if (editFormStructure == null) {
            return;
        }

        syncFormDataWithStructure((Map) editFormStructure.second, document);
        // The structure's widgets come in unselectable: the reason, delivery and kind fields open their
        // dictionaries only once visible, as the form builders mark the fields they show.
        for (WidgetField field : ((Map<String, WidgetField>) editFormStructure.second).values()) {
            field.setVisible(true);
        }

        RecyclerView recyclerView = formView.findViewById(R.id.recyclerView);

        // Tells RecyclerView that item changes do not change its own size.
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(formView.getContext()));

        fieldsListener = createFieldsListener(document.getTypeName(), recyclerView);

        DocumentEditFormRVAdapter dataAdapter = new DocumentEditFormRVAdapter();
        dataAdapter.setFieldEventListener(fieldsListener);
        dataAdapter.setData((SortedMap) editFormStructure.first, (Map) editFormStructure.second);
        recyclerView.setAdapter(dataAdapter);

        // Only the reissue listener gets setupForm; the cast holds because createFieldsListener
        // returned that class for this same type.
        if("CorpCardReissue".equals(document.getTypeName())) {
            ((ReissueCorpCardPetitionFieldsListener)fieldsListener).setupForm();
        }

        // The refresh runs last, after setupForm has had its chance to change fields.
        dataAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean isAmountField(WidgetField field) {
        // No field on these petitions is handled as an amount.
        return false;
    }

    @Override
    public FieldEventListener getFieldsListener() {
        // Casts the stored listener; a null listener passes through as null.
        return (FieldEventListener) fieldsListener;
    }
}
