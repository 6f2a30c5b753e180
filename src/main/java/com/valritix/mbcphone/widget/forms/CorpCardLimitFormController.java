/*
 * Runs the edit form for a single corporate card limit inside an activity. The constructor
 * restores the CorpCardLimit from the saved state, or else from the intent's "DATA" extra, and
 * creates an empty limit when neither has one. drawForm builds the RecyclerView form once through
 * FormBuilder. It then wires the save button with a one-second repeat guard, plus layout and
 * scroll listeners that keep the list positioned against the button. On save,
 * CorpCardLimitFieldsListener.checkControls validates the fields, FormBuilder copies the field
 * values back into the object, and the object returns as the activity result with the incoming
 * extras. saveState performs the same sync, so a recreated activity resumes with the user's edits.
 */
package com.valritix.mbcphone.widget.forms;

import app.util.DialogUtils;
import app.util.FieldUtils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.R;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.OnScrollListener;

import app.account.ValueParser;

import com.valritix.mbcphone.adapters.CorpCardLimitAdapter;
import com.valritix.mbcphone.structures.CorpCardLimit;
import com.valritix.mbcphone.view.Keyboard;
import com.valritix.mbcphone.widget.fields.BaseFieldView;
import com.valritix.mbcphone.widget.fields.DictionaryFieldView;
import com.valritix.mbcphone.widget.fields.model.GroupField;
import com.valritix.mbcphone.widget.fields.model.WidgetField;
import form.FormItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import listeners.DialogDismissHelper;
import listeners.DictionaryListener;
import listeners.FieldsListener;
import z0.FormAdapter;
import callbacks.FormController;

public class CorpCardLimitFormController implements FormController {

    private AppCompatActivity context;
    private FormBuilder formBuilder;
    private DataHolder dataHolder;
    /**
     * Time of the last accepted click in elapsedRealtime milliseconds. Starting at 0 lets the
     * first click through once the device has been up for more than a second.
     */
    private long saveBtnLastClickTime = 0;
    /**
     * Kept so that a repeated drawForm can unregister the previous listener before adding a new
     * one.
     */
    private OnGlobalLayoutListener layoutListener;
    /**
     * Kept for the same reason as layoutListener, on the RecyclerView.
     */
    private OnScrollListener scrollListener;

    public CorpCardLimitFormController(AppCompatActivity context, Bundle savedInstanceState) {
        this.context = context;
        this.formBuilder = new FormBuilder();
        dataHolder = new DataHolder();

        // Saved state takes precedence over the intent, so edits survive recreation instead of
        // being reset to the original extras.
        if (savedInstanceState != null && savedInstanceState.containsKey("DATA")) {
            dataHolder.setData((CorpCardLimit)savedInstanceState.getParcelable("DATA"));
        } else {
            Bundle extras = context.getIntent().getExtras();
            // Missing extras or a missing DATA extra give null, which createCorpCardLimit replaces
            // with a new empty CorpCardLimit.
            dataHolder.createCorpCardLimit(extras == null ? null : (CorpCardLimit)extras.getParcelable("DATA"));
        }
    }

    private void onSaveButtonClick() {
        // The cast relies on FormBuilder always creating a CorpCardLimitFieldsListener. On
        // failure, checkControls has already shown the tooltip and the activity stays open.
        if (((CorpCardLimitFieldsListener) getFieldsListener()).checkControls()) {
            // Copies the current field values into the object before it is sent back.
            formBuilder.syncStructureWithFormData(dataHolder.getData());
            Intent data = new Intent();
            if (context.getIntent().getExtras() != null) {
                // The incoming extras are echoed, so keys from the caller such as Position come
                // back in the result.
                data.putExtras(context.getIntent().getExtras());
            }
            // Put after putExtras, so the edited limit replaces the DATA extra the caller sent.
            data.putExtra("DATA", dataHolder.getData());
            context.setResult(Activity.RESULT_OK, data);
            context.finish();
        }
    }

    @Override
    public void drawForm() {
        // The form is built only once. Later calls reuse the built view and only re-wire the
        // button and the listeners.
        if (formBuilder.getFormView() == null) {
            formBuilder.setFormView(context.findViewById(R.id.content));
            formBuilder.buildForm(dataHolder.getData());
        }
        Button saveBtn = context.findViewById(com.valritix.mbcphone.siab.R.id.saveButton);
        saveBtn.setText(com.valritix.mbcphone.siab.R.string.save);

        saveBtn.setOnClickListener(v -> {
            //escaping clicking twice
            if (SystemClock.elapsedRealtime() - saveBtnLastClickTime < 1000){
                return;
            }
            // Updated only for accepted clicks, so a rapid series is measured from the first click
            // that got through.
            saveBtnLastClickTime = SystemClock.elapsedRealtime();

            Keyboard.clearFocusAndHideKeyboard(context);
            onSaveButtonClick();
        });

        View activityRootView = context.findViewById(com.valritix.mbcphone.siab.R.id.activityRoot);
        RecyclerView recyclerView = context.findViewById(com.valritix.mbcphone.siab.R.id.recyclerView);
        // Read once and captured by both listeners, so each adjustment uses the margin as it was
        // at draw time.
        int buttonBottomMargin = ((RelativeLayout.LayoutParams) saveBtn.getLayoutParams()).bottomMargin;

        // Without this removal, each drawForm call would stack another layout listener on the same
        // root.
        if (layoutListener != null) {
            activityRootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        layoutListener = ()->
                Keyboard.adjustRecyclerPosition(activityRootView, recyclerView, saveBtn, buttonBottomMargin);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                Keyboard.adjustRecyclerPosition(activityRootView, rv, saveBtn, buttonBottomMargin);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public FieldsListener getFieldsListener() {
        return formBuilder.getFieldsListener();
    }

    /**
     * Nothing is saved while data is null, and the constructor then falls back to the intent.
     */
    @Override
    public void saveState(Bundle outState) {
        if (dataHolder.getData() != null) {
            formBuilder.syncStructureWithFormData(dataHolder.getData());
            outState.putParcelable("DATA", dataHolder.getData());
        }
    }

    /**
     * Builds the form into the inherited formView and creates the fields listener. The listener is
     * null until buildForm gets past its null check.
     */
    private class FormBuilder extends EditFormBuilder {
        private CorpCardLimitFieldsListener fieldsListener;

        public void buildForm(CorpCardLimit corpCardLimit) {
            // Returns the field items grouped for the "editForm" layout, together with the fields
            // indexed by name. A null result leaves the form empty.
            Pair<SortedMap<GroupField, ArrayList<FormItem>>, Map<String, WidgetField>> pair = corpCardLimit.buildFieldGroups("editForm");
            if (pair == null) {
                return;
            }
            // Loads the object's values into the indexed fields before they are shown.
            syncFormDataWithStructure(pair.second, corpCardLimit);

            RecyclerView recyclerView = formView.findViewById(com.valritix.mbcphone.siab.R.id.recyclerView);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(formView.getContext()));

            // The listener keeps the RecyclerView so it can reach the adapter's field map later.
            fieldsListener = new CorpCardLimitFieldsListener(recyclerView);
            CorpCardLimitAdapter adapter = new CorpCardLimitAdapter();
            adapter.setCallbacks(fieldsListener);

            // Only the first group in the SortedMap's order is shown; any further groups are
            // ignored.
            adapter.setFields((ArrayList<FormItem>) pair.first.values().toArray()[0]);
            recyclerView.setAdapter(adapter);

            // Runs after setAdapter because setupLimitFields reads the adapter's fields. An empty
            // bank record id marks a new limit.
            fieldsListener.setupLimitFields(TextUtils.isEmpty(corpCardLimit.getBankRecordId()));
            adapter.notifyDataSetChanged();
        }

        public CorpCardLimitFieldsListener getFieldsListener() {
            return fieldsListener;
        }
    }

    /**
     * Handles dictionary picks and save-time validation, always working on the field map of the
     * RecyclerView's FormAdapter.
     */
    public class CorpCardLimitFieldsListener implements FieldsListener, DictionaryListener {

        private static final String TYPE_ID_FIELD_NAME = "TypeId";
        private static final String NAME_FIELD_NAME = "Name";
        private static final String AMOUNT_FIELD_NAME = "Amount";
        private static final String REST_AMOUNT_FIELD_NAME = "RestAmount";

        private RecyclerView recyclerView;

        public CorpCardLimitFieldsListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        /**
         * Only CCCardLimitType is handled. Its BankRecordID goes to TypeId and its Name to Name.
         * Any other dictionary name only triggers the refresh.
         */
        private void dictionaryCallback(final String dictionaryName, final ContentValues dictionaryItemData) {
            final Map<String, WidgetField> indexedFields = ((FormAdapter) recyclerView.getAdapter()).getFields();
            switch (dictionaryName) {
                case "CCCardLimitType":
                    indexedFields.get(TYPE_ID_FIELD_NAME).setText(dictionaryItemData.getAsString("BankRecordID"));
                    indexedFields.get(NAME_FIELD_NAME).setText(dictionaryItemData.getAsString("Name"));
                    break;
            }

            // A full refresh, because two fields may have changed.
            recyclerView.getAdapter().notifyDataSetChanged();
        }

        private void onDictionaryItemChosen(Bundle data) {
            final String dictionaryName = data.getString("DictionaryName");
            final ContentValues itemData = data.getParcelable("DictionaryItemData");

            dictionaryCallback(dictionaryName, itemData);
        }

        /**
         * Collects every problem before reporting, joining messages with "\n". Example: an empty
         * Name and an Amount of "0" produce two lines in one tooltip and return false.
         */
        public boolean checkControls() {

            Map<String, WidgetField> indexedFields = ((FormAdapter) recyclerView.getAdapter()).getFields();
            final StringBuilder errorMessage = new StringBuilder();

            if (TextUtils.isEmpty(indexedFields.get(NAME_FIELD_NAME).getText())) {
                errorMessage.append(recyclerView.getContext().getString(com.valritix.mbcphone.siab.R.string.limit_not_specified));
            }
            // asDouble is given 0.0 as its fallback, so an amount equal to zero, and any text that
            // asDouble maps to the fallback, counts as not specified.
            if (ValueParser.asDouble(indexedFields.get(AMOUNT_FIELD_NAME).getText(), 0.0).equals(0.0)) {
                if (errorMessage.length() > 0) {
                    errorMessage.append("\n");
                }
                errorMessage.append(recyclerView.getContext().getString(com.valritix.mbcphone.siab.R.string.limit_amount_not_specified));
            }
            if (errorMessage.length() > 0) {
                DialogUtils.showTooltip((AppCompatActivity) recyclerView.getContext(), errorMessage.toString());
                return false;
            }
            return true;
        }


        @Override
        public void onCallDatePicker(View view) {
            //Not implemented
        }

        @Override
        public void onCallDictionary(View view) {
            BaseFieldView dictionaryField = (DictionaryFieldView) view;
            String dictionaryLabel = dictionaryField.getFormField().getLabel();
            Bundle dialogParams = new Bundle();
            Bundle extras = ((Activity) recyclerView.getContext()).getIntent().getExtras();
            if (extras != null) {
                // The activity's extras are forwarded to the dictionary. DictionaryName is put
                // afterwards, so it overrides any extra of that name.
                dialogParams.putAll(extras);
            }
            dialogParams.putString("DictionaryName", dictionaryLabel);
            FieldUtils.openDictionary((AppCompatActivity) recyclerView.getContext(), dialogParams, this, dictionaryField.getFormField());
        }

        @Override
        public void onChange(View view) {
            //Not implemented
        }

        @Override
        public void onClick(View view) {
            //Not implemented
        }

        @Override
        public void onDictionaryClosed(Bundle data) {
            onDictionaryItemChosen(data);
        }

        @Override
        public void onDictionaryDismissed(Bundle data) {
            DialogDismissHelper.handleDismiss(this, data);
        }

        @Override
        public void onSelectDate(Bundle data) {
            //Not implemented
        }

        /**
         * For a new limit, the Name field is shown and the RestAmount label is hidden. For an
         * existing limit, the reverse holds.
         */
        public void setupLimitFields(boolean isNew) {
            Map<String, WidgetField> indexedFields = ((FormAdapter) recyclerView.getAdapter()).getFields();
            indexedFields.get(REST_AMOUNT_FIELD_NAME).setLabelVisible(!isNew);
            indexedFields.get(NAME_FIELD_NAME).setVisible(isNew);
        }
    }

    private class DataHolder {
        private CorpCardLimit data;

        public void createCorpCardLimit(CorpCardLimit dataCorpCardLimit) {
            // A null input becomes a new empty CorpCardLimit, so getData is non-null after this
            // call.
            this.data = dataCorpCardLimit == null ? new CorpCardLimit() : dataCorpCardLimit;
        }

        public CorpCardLimit getData() {
            return data;
        }

        public void setData(CorpCardLimit data) {
            this.data = data;
        }
    }

}
