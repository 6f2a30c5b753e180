/*
 * Handles field events of the corporate card unblocking petition form held in a FormAdapter.
 * Choosing from the CCReason dictionary fills the reason id and name, clears the old free text,
 * and shows or hides the description field. When the description loses focus, its text is copied
 * into the reason text field. checkControls accepts any input, and most other callbacks do
 * nothing.
 */
package com.valritix.mbcphone.widget.forms;

import app.util.FieldUtils;
import app.util.ViewTints;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.widget.fields.BaseFieldView;
import com.valritix.mbcphone.widget.fields.DictionaryFieldView;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import java.util.Map;

import listeners.DialogDismissHelper;
import listeners.DictionaryClosedListener;
import listeners.DictionaryListener;
import listeners.FieldEventListener;
import z0.FormAdapter;

public class UnblockCorpCardPetitionFieldsListener implements DictionaryClosedListener, FieldEventListener, DictionaryListener {

    private static final String REASON_ID = "ReasonId";
    private static final String REASON_NAME = "ReasonName";
    private static final String REASON_DESCRIPTION = "ReasonDescription";
    private static final String REASON_TEXT = "ReasonText";

    private RecyclerView recyclerView;

    public UnblockCorpCardPetitionFieldsListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void updateDocumentNumber(String docNumber) {

    }

    private void dictionaryCallback(String dictionaryName, ContentValues itemData) {
        Map<String, WidgetField> fieldsList = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        switch (dictionaryName) {
            // For an item with IsOtherReason true, the description is kept and its label shown;
            // for false, the description is emptied and hidden. The item must carry IsOtherReason,
            // since the value is unboxed.
            case "CCReason": {
                fieldsList.get(REASON_ID).setText(itemData.getAsString("BankRecordID"));
                fieldsList.get(REASON_NAME).setText(itemData.getAsString("Name"));
                boolean isOtherReason = itemData.getAsBoolean("IsOtherReason");
                if (!isOtherReason)
                    fieldsList.get(REASON_DESCRIPTION).setText("");
                // Reason text is cleared on every pick, so it only holds text once
                // onReasonDescriptionLostFocus copies the description in.
                fieldsList.get(REASON_TEXT).setText("");
                fieldsList.get(REASON_DESCRIPTION).setLabelVisible(isOtherReason);
            }
            break;
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void onDictionaryItemChosen(Bundle result) {
        String dictionaryName = result.getString("DictionaryName");
        dictionaryCallback(dictionaryName, result.getParcelable("DictionaryItemData"));
    }

    @Override
    public boolean checkControls() {
        // No validation: the form is always accepted.
        return true;
    }

    @Override
    public void onCallDictionary(View view) {
        BaseFieldView dictionaryField = (DictionaryFieldView) view;
        String dictionaryName = dictionaryField.getFormField().getLabel();

        Bundle data = new Bundle();
        // The activity's launch extras are copied first so the dictionary request carries the
        // form's parameters. DictionaryName and CORP_CARD_SERVICE_ACTION are put afterwards,
        // overriding any same-named extras.
        data.putAll(((AppCompatActivity) recyclerView.getContext()).getIntent().getExtras());
        data.putString("DictionaryName", dictionaryName);
        data.putString("CORP_CARD_SERVICE_ACTION", "UNBLOCKING");
        FieldUtils.openDictionary((AppCompatActivity) recyclerView.getContext(), data, this, dictionaryField.getFormField());
    }

    @Override
    public void onLostFocus(View view) {
        // The focused field's data source is passed with this listener to ViewTints.invokeMethod.
        ViewTints.invokeMethod(this, ((BaseFieldView) view).getFormField().getDataSource());
    }

    @Override
    public void onCallDatePicker(View view) {
    }

    @Override
    public void onSelectDate(Bundle data) {

    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onChange(View view) {
    }

    public void onReasonDescriptionLostFocus() {
        Map<String, WidgetField> fieldsList = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        // Keeps REASON_TEXT in step with whatever was typed into REASON_DESCRIPTION.
        fieldsList.get(REASON_TEXT).setText(fieldsList.get(REASON_DESCRIPTION).getText());
    }

    @Override
    public void onDictionaryClosed(Bundle result) {
        onDictionaryItemChosen(result);
    }

    @Override
    public void onDictionaryDismissed(Bundle result) {
        DialogDismissHelper.handleDictionaryDismissed(this, result);
    }
}
