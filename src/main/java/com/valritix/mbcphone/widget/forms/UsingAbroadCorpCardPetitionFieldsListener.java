/*
 * Handles field events of the petition form for using a corporate card abroad, held in a
 * FormAdapter. Dictionary picks set the usage type or the country. A type pick writes "1" or "0"
 * into the IsSelectively field. onUsingAbroadTypeChanged then reads that field to clear, enable or
 * hide the date and country fields and to rebuild the visible groups. Date fields go through a
 * DatePickerFragment that reports back to onSelectDate, and dates are stored as decimal long
 * strings. checkControls accepts any input.
 */
package com.valritix.mbcphone.widget.forms;

import app.util.FieldUtils;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.adapters.DocumentEditFormRVAdapter;
import com.valritix.mbcphone.dialogs.DatePickerFragment;
import com.valritix.mbcphone.widget.fields.BaseFieldView;
import com.valritix.mbcphone.widget.fields.model.WidgetField;
import com.valritix.mbcphone.widget.fields.DateSelectField;

import java.util.Map;

import listeners.DialogDismissHelper;
import listeners.DictionaryListener;
import listeners.FieldEventListener;
import listeners.FieldsListener;
import z0.FormAdapter;

public class UsingAbroadCorpCardPetitionFieldsListener implements FieldsListener, FieldEventListener, DictionaryListener {

    private static final String FROM_DATE = "FromDate";
    private static final String TO_DATE = "ToDate";
    private static final String COUNTRY_CODE = "CountryCode";
    private static final String COUNTRY_NAME = "CountryName";
    private static final String USING_ABROAD_TYPE = "UsingAbroadType";
    private static final String IS_SELECTIVELY = "IsSelectively";

    private RecyclerView recyclerView;

    public UsingAbroadCorpCardPetitionFieldsListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void updateDocumentNumber(String docNumber) {

    }

    private void dictionaryCallback(String dictionaryName, ContentValues itemData) {
        Map<String, WidgetField> fieldsList = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        switch (dictionaryName) {
            case "CCUsingAbroadType": {
                fieldsList.get(USING_ABROAD_TYPE).setText(itemData.getAsString("Name"));
                fieldsList.get(IS_SELECTIVELY).setText(itemData.getAsString("IsSelectively"));
                // The raw text written above is replaced with "1" or "0", because
                // onUsingAbroadTypeChanged compares the field text to "1". The item must carry
                // IsSelectively, as the value is unboxed.
                boolean isSelectively = itemData.getAsBoolean("IsSelectively");
                fieldsList.get(IS_SELECTIVELY).setText(isSelectively ? "1" : "0");
                // Must run after the flag field is set, since it reads the flag back from the
                // field rather than taking it as an argument.
                onUsingAbroadTypeChanged();
            }
            break;

            case "Country": {
                fieldsList.get(COUNTRY_CODE).setText(itemData.getAsString("ISONumericCode"));
                // The country field shows code and name joined by a space, so code C and name N
                // give "C N".
                fieldsList.get(COUNTRY_NAME).setText(itemData.getAsString("ISONumericCode")
                        .concat(" ").concat(itemData.getAsString("Name")));
            }
            break;
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void onDictionaryItemChosen(Bundle result) {
        String dictionaryName = result.getString("DictionaryName");
        dictionaryCallback(dictionaryName, result.getParcelable("DictionaryItemData"));
    }

    private void onUsingAbroadTypeChanged() {
        Map<String, WidgetField> fieldsList = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        // A non-selective type empties the dates and the country so no stale values remain. For
        // example, switching from a selective type to a non-selective one wipes FromDate, ToDate,
        // CountryCode and CountryName. Only FromDate's dictionary is toggled and only
        // CountryName's label. The adapter then rebuilds its visible groups, so it must be a
        // DocumentEditFormRVAdapter.
        boolean isSelectively = "1".equals(fieldsList.get(IS_SELECTIVELY).getText());
        if (!isSelectively) {
            fieldsList.get(FROM_DATE).setText("");
            fieldsList.get(TO_DATE).setText("");
            fieldsList.get(COUNTRY_CODE).setText("");
            fieldsList.get(COUNTRY_NAME).setText("");
        }
        fieldsList.get(FROM_DATE).getDictionary().setEnabled(isSelectively);
        fieldsList.get(COUNTRY_NAME).setLabelVisible(isSelectively);
        ((DocumentEditFormRVAdapter)recyclerView.getAdapter()).rebuildVisibleGroups();
    }

    @Override
    public boolean checkControls() {
        return true;
    }

    @Override
    public void onCallDictionary(View view) {
        // Any BaseFieldView may call this. Its label is the dictionary name, and the activity's
        // launch extras go along in the request.
        BaseFieldView fieldView = (BaseFieldView) view;
        String dictionaryName = fieldView.getFormField().getLabel();

        Bundle data = new Bundle();
        data.putAll(((AppCompatActivity) recyclerView.getContext()).getIntent().getExtras());
        data.putString("DictionaryName", dictionaryName);
        FieldUtils.openDictionary((AppCompatActivity) recyclerView.getContext(), data, this, fieldView.getFormField());
    }

    @Override
    public void onCallDatePicker(View view) {
        WidgetField dateSelectFormField = ((DateSelectField) view).getFormField();
        Bundle args = new Bundle();
        // An empty field sends no Date. Stored text must be a decimal long, as onSelectDate writes
        // it, or Long.valueOf throws NumberFormatException.
        if (!TextUtils.isEmpty(dateSelectFormField.getText())) {
            args.putLong("Date", Long.valueOf(dateSelectFormField.getText()));
        }
        // FieldName lets onSelectDate find the field to write back into.
        args.putString("FieldName", dateSelectFormField.getName());
        DatePickerFragment dateFragment = new DatePickerFragment();
        dateFragment.setArguments(args);
        dateFragment.setListener(this);
        dateFragment.show(((AppCompatActivity) recyclerView.getContext()).getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onChange(View view) {
    }

    @Override
    public void onSelectDate(Bundle data) {
        String fieldName = data.getString("FieldName");
        // getLong yields 0 when the result has no Date.
        long selectedDate = data.getLong("Date");

        Map<String, WidgetField> fieldsMap = ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
        WidgetField dateField = fieldsMap.get(fieldName);

        // An unknown field name leaves the form unchanged and skips the refresh.
        if (dateField != null) {
            dateField.setText(String.valueOf(selectedDate));
            recyclerView.getAdapter().notifyDataSetChanged();
        }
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
