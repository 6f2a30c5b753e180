/*
 * Reacts to events on a corporate card reissue petition form held in a RecyclerView whose adapter
 * is a FormAdapter, reading and changing the form's fields through that adapter's field map.
 * Dictionary fields open a dictionary through FieldUtils with the activity's launch extras, the
 * dictionary name and a fixed action. The chosen item comes back through onDictionaryClosed into
 * dictionaryCallback, which fills, clears, shows or retypes dependent fields and then refreshes
 * the whole adapter. setupForm picks which branches dictionary the delivery place field opens,
 * based on a cached setting; most other event callbacks are empty.
 */
package com.valritix.mbcphone.widget.forms;

import app.util.FieldUtils;
import app.util.ViewTints;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.widget.fields.BaseFieldView;
import com.valritix.mbcphone.widget.fields.DictionaryFieldView;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import java.util.Map;

import listeners.DialogDismissHelper;
import listeners.DictionaryListener;
import listeners.FieldEventListener;
import listeners.DictionaryClosedListener;
import z0.FormAdapter;

public class ReissueCorpCardPetitionFieldsListener implements FieldEventListener, DictionaryClosedListener, DictionaryListener {

    /**
     * Keys of the map returned by FormAdapter.getFields(), one per form field this listener reads
     * or writes.
     */
    private static final String REASON_ID = "ReasonId";
    private static final String REASON_NAME = "ReasonName";
    private static final String REASON_DESCRIPTION = "ReasonDescription";
    private static final String REASON_TEXT = "ReasonText";
    private static final String NEW_HOLDER_NAME = "NewHolderName";
    private static final String NEW_EMBOSSED_NAME = "NewEmbossedName";
    private static final String DELIVERY_TYPE_ID = "DeliveryId";
    private static final String DELIVERY_TYPE_NAME = "DeliveryTypeName";
    private static final String DELIVERY_BRANCH_ID = "DeliveryBranchId";
    private static final String DELIVERY_PLACE = "DeliveryPlace";
    private static final String DELIVERY_ADDRESS = "DeliveryAddressFull";

    /**
     * Holds the form: its adapter must be a FormAdapter and its context an AppCompatActivity,
     * since both are cast without checks.
     */
    private RecyclerView recyclerView;
    /**
     * Cached CorpCardDep setting; stays null until isCorpCardDep first reads it.
     */
    private String corpCardDep;

    public ReissueCorpCardPetitionFieldsListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean checkControls() {
        // No validation is done here, so the form is always reported as valid.
        return true;
    }

    @Override
    public void updateDocumentNumber(String number) {
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onChange(View view) {
    }

    @Override
    public void onLostFocus(View view) {

        // Assumes every view reporting lost focus is a BaseFieldView; the field's data source is
        // passed with this listener to ViewTints.invokeMethod.
        BaseFieldView baseFieldView = (BaseFieldView) view;
        ViewTints.invokeMethod(this, baseFieldView.getFormField().getDataSource());
    }

    public void onDeliveryPlaceLostFocus() {

        Map<String, WidgetField> map = ((FormAdapter) recyclerView.getAdapter()).getFields();
        // Copies the text typed into the delivery place field into the full delivery address
        // field, so both hold the same value.
        map.get(DELIVERY_ADDRESS).setText(map.get(DELIVERY_PLACE).getText());
    }

    public void onReasonDescriptionLostFocus() {

        Map<String, WidgetField> map = ((FormAdapter) recyclerView.getAdapter()).getFields();
        // Copies the reason description typed by the user into the reason text field.
        map.get(REASON_TEXT).setText(map.get(REASON_DESCRIPTION).getText());
    }

    @Override
    public void onSelectDate(Bundle bundle) {
    }

    @Override
    public void onCallDatePicker(View view) {
    }

    @Override
    public void onCallDictionary(View view) {

        DictionaryFieldView dictionaryField = (DictionaryFieldView) view;
        // The field's label doubles as the dictionary name; for the delivery place field
        // setupDeliveryPlace sets it to a branches table name.
        String dictionaryName = dictionaryField.getFormField().getLabel();

        Bundle args = new Bundle();
        // putAll runs before the two keys below, so those keys overwrite any launch extras of the
        // same name.
        args.putAll(((AppCompatActivity)recyclerView.getContext()).getIntent().getExtras()); // pass the activity's launch extras
        args.putString("DictionaryName", dictionaryName);
        args.putString("CORP_CARD_SERVICE_ACTION", "RERELEASE");

        // This listener is passed as the callback together with the form field being edited.
        FieldUtils.openDictionary(((AppCompatActivity)recyclerView.getContext()), args, this, dictionaryField.getFormField());
    }

    @Override
    public void onDictionaryDismissed(Bundle args) {

        // Dismissal handling is left to DialogDismissHelper, given this listener and the returned
        // arguments.
        DialogDismissHelper.onDictionaryDismissed(this, args);
    }

    // здесь обработка выбранного item
    @Override
    public void onDictionaryClosed(Bundle args) {
        onDictionaryItemChosen(args);
    }

    // Passes the chosen dictionary item to dictionaryCallback.
    private void onDictionaryItemChosen(Bundle args) {

        // The returned bundle must carry the dictionary name and the chosen row as ContentValues
        // under DictionaryItemData.
        String dictionaryName = args.getString("DictionaryName");
        dictionaryCallback(dictionaryName, args.getParcelable("DictionaryItemData"));
    }

    private void dictionaryCallback(String variable, ContentValues cv) {

        Map<String,WidgetField> map = ((FormAdapter) recyclerView.getAdapter()).getFields();

        // Chooses by dictionary name; a name matching no case changes no field, but the adapter is
        // still refreshed below.
        switch (variable) {

            case "CCReason":
                map.get(REASON_ID).setText(cv.getAsString("BankRecordID"));
                map.get(REASON_NAME).setText(cv.getAsString("Name"));

                // Example: IsOtherReason false clears and hides ReasonDescription; true keeps its
                // text and shows it.
                boolean isOtherReason = cv.getAsBoolean("IsOtherReason");
                if (!isOtherReason) {
                    map.get(REASON_DESCRIPTION).setText("");
                }

                // Reset for every chosen reason, since onReasonDescriptionLostFocus fills it again
                // from the description.
                map.get(REASON_TEXT).setText("");   // Примечание
                map.get(REASON_DESCRIPTION).setLabelVisible(isOtherReason);

                // When the reason is not a holder name change, both new-name fields are cleared
                // and hidden so stale names are not kept.
                boolean isChangeHolderNameReason = cv.getAsBoolean("IsChangeHolderNameReason");
                if (!isChangeHolderNameReason) {
                    map.get(NEW_HOLDER_NAME).setText("");
                    map.get(NEW_EMBOSSED_NAME).setText("");
                }

                map.get(NEW_HOLDER_NAME).setLabelVisible(isChangeHolderNameReason);
                map.get(NEW_EMBOSSED_NAME).setLabelVisible(isChangeHolderNameReason);
                break;

            case "CCDeliveryType":
                map.get(DELIVERY_TYPE_ID).setText(cv.getAsString("BankRecordID"));
                map.get(DELIVERY_TYPE_NAME).setText(cv.getAsString("Name"));

                // A new delivery type invalidates the previous branch and place, so all three
                // fields are emptied before the place field is shown.
                map.get(DELIVERY_BRANCH_ID).setText("");
                map.get(DELIVERY_ADDRESS).setText("");
                map.get(DELIVERY_PLACE).setText("");

                map.get(DELIVERY_PLACE).setLabelVisible(true);

                boolean isAddressRequired = cv.getAsBoolean("IsAddressRequired");

                // If an address is required the place becomes free text and mandatory; otherwise
                // it is picked from a dictionary and optional.
                map.get(DELIVERY_PLACE).setType(isAddressRequired ? WidgetField.WidgetType.EDIT_TEXT : WidgetField.WidgetType.DICTIONARY);
                map.get(DELIVERY_PLACE).setRequired(isAddressRequired);
                break;

            case "Branches":
            case "BranchesMapViewMode":
                // Both branch dictionaries return Value and Description, so one case fills the
                // branch id and the shown place from either.
                map.get(DELIVERY_BRANCH_ID).setText(cv.getAsString("Value"));
                map.get(DELIVERY_PLACE).setText(cv.getAsString("Description"));
                break;
        }
        // The field models were changed in place, so the whole list is rebound to show new text,
        // visibility and types.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private boolean isCorpCardDep() {

        // Read from the app settings only once; later calls reuse the cached value.
        if (corpCardDep == null) {
            corpCardDep = MBSClient.getInstance().getAppServices().getSettings().getSetting("CorpCard", "CorpCardDep");
        }
        // Only the exact string "1" enables the mode; null or any other value means disabled.
        return "1".equals(corpCardDep);
    }

    /**
     * Must run after the FormAdapter with its fields is attached to recyclerView.
     */
    public void setupForm() {

        setupDeliveryPlace();
    }

    // With CorpCardDep enabled the delivery place is chosen from the branches map view.
    private void setupDeliveryPlace() {

        Map<String, WidgetField> map =  ((FormAdapter) recyclerView.getAdapter()).getFields();
        // onCallDictionary later reads this label as the dictionary name, and dictionaryCallback
        // handles both names alike.
        String table = isCorpCardDep() ? "BranchesMapViewMode" : "Branches";
        map.get(DELIVERY_PLACE).setLabel(table);
    }
}
