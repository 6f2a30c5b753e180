/*
 * Binds a cancellation-request form, whose fields live in the RecyclerView's FormAdapter map, to
 * user actions and to the document chosen for cancelling. onCallDictionary opens the payments list
 * for a result, and the bundle later handed to onDictionaryItemChosen fills the cancelled
 * document's number, date, amount, record ids and mandatory-fields JSON. It then resolves branch
 * and customer numeric ids through the ClientProfile. resetCancelDocument clears those same nine
 * fields. Date fields go through DatePickerFragment, which reports back to onSelectDate, and
 * checkControls validates the cancelled number and date before the form is accepted.
 */
package com.valritix.mbcphone.widget.forms;

import app.util.DialogUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.dialogs.DatePickerFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseStructure;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.PaymentOrder;
import com.valritix.mbcphone.widget.fields.BaseFieldView;
import com.valritix.mbcphone.widget.fields.DateSelectField;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import java.util.Map;

import listeners.FieldEventListener;
import listeners.FieldsListener;
import z0.FormAdapter;

/**
 * Implementation of fields listener, that implements filling payment data based on chosen document
 */
public class CancellationRequestFieldsListener implements FieldsListener, FieldEventListener {

    /**
     * Keys into the adapter's fields map; each name used below must exist in the form schema,
     * because the looked-up field is dereferenced without a null check.
     */
    private static final String CUSTOMER_ID_FIELD_NAME = "Customer_ID";
    private static final String BRANCH_ID_FIELD_NAME = "Branch_ID";

    /**
     * Dictionary name of payment orders
     */
    private static final String DICTIONARY_NAME_PAYMENT_ORDER = "PaymentOrder";
    /**
     * Field for the number of the request document
     */
    private static final String DOCUMENT_NUMBER_FIELD_NAME = "DocumentNumber";

    /**
     * Field for bank record id of the cancelled document
     */
    private static final String CANCEL_DOCUMENT_BANK_RECORD_ID_FIELD_NAME = "CancelDocBankRecordID";
    /**
     * Field for number of the cancelled document
     */
    private static final String CANCEL_DOCUMENT_NUMBER_FIELD_NAME = "CancelDocNumber";
    /**
     * Field for date of the cancelled document
     */
    private static final String CANCEL_DOCUMENT_DATE_FIELD_NAME = "CancelDocDate";
    /**
     * Field for amount of the cancelled document
     */
    private static final String CANCEL_DOCUMENT_AMOUNT_FIELD_NAME = "CancelDocAmount";
    /**
     * Field to persist mandatory fields data
     */
    private static final String CANCEL_DOCUMENT_MANDATORY_FIELDS_FIELD_NAME = "CancelDocMandatoryFields";
    // Fields to bind customer and branch bank record ids
    private static final String CUSTOMER_BANK_RECORD_ID_FIELD_NAME = "CustomerBankRecordID";
    private static final String BRANCH_BANK_RECORD_ID_FIELD_NAME = "BranchBankRecordID";

    /**
     * Its adapter is cast to FormAdapter and its context to AppCompatActivity or Activity, so the
     * list must be hosted in such an activity.
     */
    private RecyclerView recyclerView;

    /**
     * Used only to turn the branch and customer record ids of the chosen document into their
     * numeric ids.
     */
    private ClientProfile bankData;

    public CancellationRequestFieldsListener(RecyclerView recyclerView, ClientProfile bankData) {
        this.recyclerView = recyclerView;
        this.bankData = bankData;
    }

    /**
     * Builds one message with a line for each empty required field, the cancelled number first and
     * then the date, so both empty gives "number error\ndate error". If anything was collected it
     * is shown as a single tooltip and false is returned; otherwise true.
     */
    @Override
    public boolean checkControls() {
        Map<String, WidgetField> mapFieldsSchema = ((FormAdapter) recyclerView.getAdapter()).getFieldsMap();
        StringBuilder error = new StringBuilder();

        if (TextUtils.isEmpty(mapFieldsSchema.get(CANCEL_DOCUMENT_NUMBER_FIELD_NAME).getText())) {
            error.append(recyclerView.getContext().getString(R.string.cancellation_request_number_error));
        }

        if (TextUtils.isEmpty(mapFieldsSchema.get(CANCEL_DOCUMENT_DATE_FIELD_NAME).getText())) {
            if (error.length() > 0) {
                error.append("\n");
            }
            error.append(recyclerView.getContext().getString(R.string.cancellation_request_date_error));
        }

        if (error.length() > 0) {
            DialogUtils.showTooltip((AppCompatActivity) recyclerView.getContext(), error.toString());
            return false;
        }

        return true;
    }

    /**
     * The field's current text is passed as the initial date and must be a decimal long, as
     * onSelectDate writes it, or Long.valueOf throws NumberFormatException. The field name travels
     * in the arguments so the picked value returns to the same field.
     */
    @Override
    public void onCallDatePicker(View view) {
        WidgetField formField = ((DateSelectField) view).getFormField();
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(formField.getText()))
            bundle.putLong("Date", Long.valueOf(formField.getText()));
        bundle.putString("FieldName", formField.getName());
        com.valritix.mbcphone.dialogs.DatePickerFragment fragment = new com.valritix.mbcphone.dialogs.DatePickerFragment();
        fragment.setArguments(bundle);
        // Registers this object so the picker's result arrives in onSelectDate.
        fragment.setListener(this);
        //noinspection ConstantConditions
        fragment.show(((AppCompatActivity) recyclerView.getContext()).getSupportFragmentManager(), "datePicker");
    }

    /**
     * Reacts only to fields labelled "PaymentOrder" and ignores all others. It opens the payments
     * screen with category "FOR_REVOKE" and action "REVOKE", and the result goes back to the
     * hosting activity under request code 1.
     */
    @Override
    public void onCallDictionary(View view) {
        WidgetField formField = ((BaseFieldView) view).getFormField();

        if (DICTIONARY_NAME_PAYMENT_ORDER.equals(formField.getLabel())) {
            Intent intent = new Intent(view.getContext(), BaseUnrecoverableActivity.class);
            intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.PAYMENTS);
            intent.putExtra("CategoryName", "FOR_REVOKE");
            intent.putExtra("ActionID", "REVOKE");
            ((Activity) recyclerView.getContext()).startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onChange(View view) {

    }

    @Override
    public void onClick(View view) {
        // NOP

    }

    /**
     * Fill the form data from the {@link PaymentOrder}, chosen in related dictionary.
     */
    public void onDictionaryItemChosen(Bundle bundle) {
        // The bundle must carry the chosen PaymentOrder under "CancelDocument" and the
        // mandatory-fields JSON under "PaymentData"; a missing order makes the calls below fail.
        PaymentOrder cancelDoc = bundle.getParcelable("CancelDocument");
        String fieldsJsonInfo = bundle.getString("PaymentData");
        Map<String, WidgetField> mapFieldsSchema = ((FormAdapter) recyclerView.getAdapter()).getFieldsMap();

        mapFieldsSchema.get(CANCEL_DOCUMENT_NUMBER_FIELD_NAME).setText(cancelDoc.getDocumentNumber());
        // Date and amount are stored as their String.valueOf text, the same form in which
        // onCallDatePicker later reads the date back.
        mapFieldsSchema.get(CANCEL_DOCUMENT_DATE_FIELD_NAME).setText(String.valueOf(cancelDoc.getDocumentDate()));
        mapFieldsSchema.get(CANCEL_DOCUMENT_AMOUNT_FIELD_NAME).setText(String.valueOf(cancelDoc.getAmount()));
        mapFieldsSchema.get(CANCEL_DOCUMENT_BANK_RECORD_ID_FIELD_NAME).setText(cancelDoc.getBankRecordId());

        mapFieldsSchema.get(CANCEL_DOCUMENT_MANDATORY_FIELDS_FIELD_NAME).setText(fieldsJsonInfo);

        mapFieldsSchema.get(BRANCH_BANK_RECORD_ID_FIELD_NAME).setText(cancelDoc.getBranchBankRecordID());
        mapFieldsSchema.get(CUSTOMER_BANK_RECORD_ID_FIELD_NAME).setText(cancelDoc.getCustomerBankRecordID());

        // Record ids are looked up in the client profile; if no match is found, the numeric id
        // field is set to an empty string instead of a number.
        BaseStructure branch = bankData.getBranch(cancelDoc.getBranchBankRecordID());
        BaseStructure customer = bankData.getCustomer(cancelDoc.getCustomerBankRecordID());

        mapFieldsSchema.get(BRANCH_ID_FIELD_NAME).setText(branch != null ? String.valueOf(branch.getId()) : "");
        mapFieldsSchema.get(CUSTOMER_ID_FIELD_NAME).setText(customer != null ? String.valueOf(customer.getId()) : "");

        // Field objects are changed in place, so the whole list is rebound to show the new texts.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Writes the picked long value as decimal text into the field named in the bundle; an unknown
     * field name leaves the form unchanged and skips the refresh.
     */
    @Override
    public void onSelectDate(Bundle date) {
        String fieldName = date.getString("FieldName");
        long selectedDate = date.getLong("Date");
        WidgetField field = ((FormAdapter<?>) recyclerView.getAdapter()).getFieldsMap().get(fieldName);
        if (field != null) {
            field.setText(String.valueOf(selectedDate));
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Clears exactly the fields onDictionaryItemChosen fills, returning the form to its state
     * before a document was chosen.
     */
    public void resetCancelDocument() {
        Map<String, WidgetField> mapFieldsSchema = ((FormAdapter) recyclerView.getAdapter()).getFieldsMap();
        mapFieldsSchema.get(CANCEL_DOCUMENT_NUMBER_FIELD_NAME).setText("");
        mapFieldsSchema.get(CANCEL_DOCUMENT_DATE_FIELD_NAME).setText("");
        mapFieldsSchema.get(CANCEL_DOCUMENT_AMOUNT_FIELD_NAME).setText("");
        mapFieldsSchema.get(CANCEL_DOCUMENT_BANK_RECORD_ID_FIELD_NAME).setText("");
        mapFieldsSchema.get(CANCEL_DOCUMENT_MANDATORY_FIELDS_FIELD_NAME).setText("");
        mapFieldsSchema.get(BRANCH_BANK_RECORD_ID_FIELD_NAME).setText("");
        mapFieldsSchema.get(CUSTOMER_BANK_RECORD_ID_FIELD_NAME).setText("");
        mapFieldsSchema.get(BRANCH_ID_FIELD_NAME).setText("");
        mapFieldsSchema.get(CUSTOMER_ID_FIELD_NAME).setText("");
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /*
     * Switches the cancelled document number field for the revoke request state.
     * @param revokeState - revoke request state.
     */
    public void setupDataForRevoke(boolean revokeState) {
        ((WidgetField) ((FormAdapter) recyclerView.getAdapter()).getFieldsMap().get(CANCEL_DOCUMENT_NUMBER_FIELD_NAME)).setVisible(revokeState);
    }

    /**
     * Sets the request's own number field, not the cancelled document's number, and redraws the
     * list.
     */
    @Override
    public void updateDocumentNumber(String newDocNumber) {
        ((WidgetField) ((FormAdapter) recyclerView.getAdapter()).getFieldsMap().get(DOCUMENT_NUMBER_FIELD_NAME)).setText(newDocNumber);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

}
