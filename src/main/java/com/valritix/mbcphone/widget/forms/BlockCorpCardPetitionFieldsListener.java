/*
 * Handles field events of a corporate card blocking petition form held in a recycler view. A pick
 * from the reason dictionary fills the reason id, name and text fields and shows the free
 * description only for an "other" reason. Picked dates are stored as millisecond text. Change and
 * lost-focus events pass this listener and the field's change handler or data-source name to
 * ViewTints.invokeMethod. Each handler works through the adapter's field map and then redraws the
 * list.
 */
package com.valritix.mbcphone.widget.forms;

import app.util.FieldUtils;
import app.util.ViewTints;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.adapters.DocumentEditFormRVAdapter;
import com.valritix.mbcphone.dialogs.DatePickerFragment;
import com.valritix.mbcphone.widget.fields.BaseFieldView;
import com.valritix.mbcphone.widget.fields.DateSelectField;
import com.valritix.mbcphone.widget.fields.DictionaryFieldView;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import java.util.Map;

import listeners.DialogDismissHelper;
import listeners.DictionaryClosedListener;
import listeners.DictionaryListener;
import listeners.FieldEventListener;
import z0.FormAdapter;

public class BlockCorpCardPetitionFieldsListener implements DictionaryClosedListener, FieldEventListener, DictionaryListener {
    private static final String REASON_ID = "ReasonId";
    private static final String REASON_NAME = "ReasonName";
    private static final String REASON_DESCRIPTION = "ReasonDescription";
    private static final String BLOCK_TYPE_SYSTEM_NAME = "BlockTypeSystemName";
    private static final String START_BLOCK_DATE = "StartBlockDate";
    private static final String END_BLOCK_DATE = "EndBlockDate";
    private static final String REASON_TEXT = "ReasonText";
    private static final String IS_TEMPORARY_BLOCKING = "IsTemporaryBlocking";

    private RecyclerView recyclerView;

    public BlockCorpCardPetitionFieldsListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }


    /**
     * Only CCReason changes fields. For any other dictionary name no field changes, but the list
     * is still redrawn.
     */
    private void dictionaryCallback(String dictName, ContentValues data) {
        Map<String, WidgetField> fieldsByKey = ((FormAdapter)recyclerView.getAdapter()).getFieldsByKey();
        switch (dictName) {
            case "CCReason":
                fieldsByKey.get(REASON_ID).setText(data.getAsString("BankRecordID"));
                fieldsByKey.get(REASON_NAME).setText(data.getAsString("Name"));
                boolean isOtherReason = data.getAsBoolean("IsOtherReason");
                // For a non-other reason the old description is cleared; for an other reason it is
                // kept and its row shown. ReasonText is cleared in both cases and is refilled by
                // onReasonDescriptionLostFocus.
                if (!isOtherReason) {
                    fieldsByKey.get(REASON_DESCRIPTION).setText("");
                }
                fieldsByKey.get(REASON_TEXT).setText("");
                fieldsByKey.get(REASON_DESCRIPTION).setLabelVisible(isOtherReason);
                break;
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * The chosen dictionary's name and item data come from the bundle keys DictionaryName and
     * DictionaryItemData.
     */
    private void onDictionaryItemChosen(Bundle bundle) {
        dictionaryCallback(bundle.getString("DictionaryName"),
                (ContentValues) bundle.getParcelable("DictionaryItemData"));
    }

    @Override
    public boolean checkControls() {
        return true;
    }

    @Override
    public void onChange(View view) {
        ViewTints.invokeMethod(this, ((BaseFieldView) view).getFormField().getChangeHandler());
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onLostFocus(View view) {
        ViewTints.invokeMethod(this, ((BaseFieldView) view).getFormField().getDataSource());
    }

    @Override
    public void updateDocumentNumber(String newDocumentNumber) {
    }

    /**
     * Copies the free description typed by the user into ReasonText.
     */
    public void onReasonDescriptionLostFocus() {
        Map<String, WidgetField> fieldsByKey = ((FormAdapter)recyclerView.getAdapter()).getFieldsByKey();

        fieldsByKey.get(REASON_TEXT).setText(fieldsByKey.get(REASON_DESCRIPTION).getText());
    }

    @Override
    public void onCallDatePicker(View view) {
        WidgetField fieldData = ((DateSelectField) view).getFormField();
        Bundle params = new Bundle();
        // An empty field opens the picker with no start date. Otherwise the text is parsed as a
        // long, the same form in which onSelectDate stores it.
        if (!TextUtils.isEmpty(fieldData.getText())) {
            params.putLong("Date", Long.valueOf(fieldData.getText()));
        }
        params.putString("FieldName", fieldData.getName());
        DatePickerFragment dlg = new DatePickerFragment();
        dlg.setArguments(params);
        dlg.setListener(this);
        dlg.show(((AppCompatActivity) recyclerView.getContext()).getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onSelectDate(Bundle bundle) {
        String fieldName = bundle.getString("FieldName");
        long selectedDate = bundle.getLong("Date");

        Map<String, WidgetField> fieldsByKey = ((FormAdapter)recyclerView.getAdapter()).getFieldsByKey();

        // A field name that is not in the form's field map is ignored, and nothing is redrawn.
        WidgetField changedField = fieldsByKey.get(fieldName);
        if (changedField != null) {
            changedField.setText(String.valueOf(selectedDate));
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onCallDictionary(View view) {
        // The view must be a DictionaryFieldView, and its field's label names the dictionary to
        // open.
        BaseFieldView dictField = (DictionaryFieldView) view;
        String dictionaryName = dictField.getFormField().getLabel();

        Bundle params = new Bundle();
        // All extras of the activity's intent are copied first, and then DictionaryName and the
        // blocking action marker are set over them.
        params.putAll(((AppCompatActivity) recyclerView.getContext()).getIntent().getExtras());
        params.putString("DictionaryName", dictionaryName);
        params.putString("CORP_CARD_SERVICE_ACTION", "BLOCKING");

        FieldUtils.openDictionary((AppCompatActivity) recyclerView.getContext(), params, this, dictField.getFormField());
    }

    @Override
    public void onDictionaryClosed(Bundle savedState) {
        // The saved state carries the chosen item, so closing the dictionary applies it through
        // dictionaryCallback.
        onDictionaryItemChosen(savedState);
    }

    @Override
    public void onDictionaryDismissed(Bundle savedState) {
        DialogDismissHelper.dismiss(this, savedState);
    }

    public void onBlockingTypeChanged() {

        Map<String, WidgetField> fieldsByKey = ((FormAdapter)recyclerView.getAdapter()).getFieldsByKey();
        // The flag field holds "1" for temporary blocking; any other text, empty included, means
        // permanent blocking.
        boolean temporary = "1".equals(fieldsByKey.get(IS_TEMPORARY_BLOCKING).getText());
        String blockTypeName = temporary ? "TEMPORARY" : "PERMANENT";

        fieldsByKey.get(BLOCK_TYPE_SYSTEM_NAME).setText(blockTypeName);

        // Both dates are cleared on every switch, so dates picked for one blocking type do not
        // carry over to the other.
        fieldsByKey.get(START_BLOCK_DATE).setText("");
        fieldsByKey.get(END_BLOCK_DATE).setText("");

        // The start date's group is enabled only for temporary blocking. rebuildVisibleGroups then
        // recomputes which groups the adapter shows, before the redraw.
        fieldsByKey.get(START_BLOCK_DATE).getDictionary().setEnabled(temporary);

        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).rebuildVisibleGroups();
        recyclerView.getAdapter().notifyDataSetChanged();
    }
}
