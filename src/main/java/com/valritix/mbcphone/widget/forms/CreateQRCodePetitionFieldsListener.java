/*
 * Reacts to the QR-code petition form shown in a RecyclerView: dictionary fields open
 * FieldUtils.openDictionary with this object as the receiver, and onDictionaryClosed writes the
 * chosen item into other fields by key. Fields are looked up each time from the FormAdapter's key
 * map, and after fields change, notifyDataSetChanged redraws the list. onChange reruns setupForm
 * to reapply the amount visibility.
 */
package com.valritix.mbcphone.widget.forms;

import app.util.FieldUtils;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.widget.fields.BaseFieldView;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import formfields.AccountFormField;
import listeners.DialogDismissHelper;
import listeners.DictionaryClosedListener;
import listeners.DictionaryListener;
import listeners.FieldEventListener;
import z0.FormAdapter;

/**
 * Handles the SBP QR-code petition form: the sale point ("TSP") chosen in its dictionary fills the
 * merchant fields, the account chosen fills the account field, and the amount is asked for only
 * while the code type takes one.
 */
public class CreateQRCodePetitionFieldsListener implements DictionaryClosedListener, FieldEventListener, DictionaryListener {

    private final RecyclerView recyclerView;
    private final ClientProfile bankData;

    public CreateQRCodePetitionFieldsListener(RecyclerView recyclerView, ClientProfile bankData) {
        this.recyclerView = recyclerView;
        this.bankData = bankData;
    }

    /**
     * Assumes the adapter is a FormAdapter; the map is read fresh on every call, so it reflects
     * the adapter's current fields.
     */
    private Map<String, WidgetField> getFields() {
        return ((FormAdapter) recyclerView.getAdapter()).getFieldsByKey();
    }

    /**
     * Shows the account's pick button (a visible field's button opens the accounts), and the amount
     * for every code type but a reusable one ("01") that has no amount yet.
     */
    public void setupForm() {
        Map<String, WidgetField> fields = getFields();
        // Throws if the form has no "Account" field, while the amount check below tolerates
        // missing fields.
        fields.get("Account").setVisible(true);
        WidgetField type = fields.get("QrcType");
        WidgetField amount = fields.get("Amount");
        if (type != null && amount != null) {
            // Type "01" with an empty amount hides the label; type "02", or "01" with amount
            // "100", shows it.
            amount.setLabelVisible(!"01".equals(type.getText()) || !android.text.TextUtils.isEmpty(amount.getText()));
        }
    }

    @Override
    public void updateDocumentNumber(String docNumber) {
        WidgetField number = getFields().get("DocumentNumber");
        if (number != null) {
            number.setText(docNumber);
            // Redraws only when the field exists.
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public boolean checkControls() {
        // No checks are made here; the form always passes.
        return true;
    }

    @Override
    public void onCallDictionary(View view) {
        BaseFieldView dictionaryField = (BaseFieldView) view;
        Bundle data = new Bundle();
        // All intent extras are passed on, and the field's label serves as the dictionary name.
        data.putAll(((AppCompatActivity) recyclerView.getContext()).getIntent().getExtras());
        data.putString("DictionaryName", dictionaryField.getFormField().getLabel());
        // The accounts offered are those the document holder fills in: ruble settlement accounts.
        if ("Account".equals(dictionaryField.getFormField().getLabel())) {
            // Account types 0 and 4 are hidden.
            data.putIntegerArrayList("HIDE_BY_TYPE", new ArrayList<>(Arrays.asList(0, 4)));
            data.putStringArray("CurrenciesCodes", new String[] {"RUR", "RUB"});
            data.putStringArray("ACCOUNTS_TYPES_NAMES", new String[] {"\u0440/\u0441"});
        }
        FieldUtils.openDictionary((AppCompatActivity) recyclerView.getContext(), data, this, dictionaryField.getFormField());
    }

    @Override
    public void onDictionaryClosed(Bundle result) {
        // Results without an item, or from another dictionary, change nothing.
        ContentValues item = result.getParcelable("DictionaryItemData");
        if ("TSP".equals(result.getString("DictionaryName")) && item != null) {
            Map<String, WidgetField> fields = getFields();
            // The sale point's division code, custom name and name fill the three merchant fields,
            // all of which must exist.
            fields.get("MerchantId").setText(item.getAsString("RegistrationDivisionCode"));
            fields.get("MerchantName").setText(item.getAsString("CustomName"));
            fields.get("MerchantRegName").setText(item.getAsString("Name"));
            recyclerView.getAdapter().notifyDataSetChanged();
        } else if ("Account".equals(result.getString("DictionaryName")) && item != null) {
            // The item's Value must parse as an int, or NumberFormatException is thrown.
            FieldUtils.fillAccountFields((AccountFormField) getFields().get("Account"), Integer.parseInt(item.getAsString("Value")), false);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onDictionaryDismissed(Bundle result) {
        // Dismissal goes to the shared helper with this listener.
        DialogDismissHelper.handleDictionaryDismissed(this, result);
    }

    @Override
    public void onChange(View view) {
        // Any field change reapplies the amount visibility and redraws the whole list.
        setupForm();
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Focus loss, dates and plain clicks need no handling on this form.
     */
    @Override
    public void onLostFocus(View view) {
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
}
