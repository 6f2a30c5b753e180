/*
 * Edits one dictionary entry. It takes the dictionary name and an optional existing item from the
 * fragment arguments, builds a RecyclerView form of fields, and on save validates the form, copies
 * its values back into the data structure and starts a worker that stores them. The data comes
 * from saved state if present, otherwise from the existing item or from a new structure created
 * for the dictionary. drawForm also wires the save button and keeps the list positioned around the
 * keyboard through layout and scroll listeners. onSaveDictionaryDataDone finishes the activity
 * with RESULT_OK, and onSaveDictionaryDataFailed shows the error.
 */
package com.valritix.mbcphone.widget.forms;

import app.util.DialogUtils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountUtils;

import com.valritix.mbcphone.adapters.DictItemEditAdapter;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.interfaces.IDictionaryModifier;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDictionaryData;
import com.valritix.mbcphone.structures.BaseStructure;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.view.Keyboard;

import app.model.DictionaryCatalog;

import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;

import callbacks.ControlsValidator;
import listeners.FieldsListener;
import callbacks.FormController;

public class DictionaryItemFormController implements FormController, IDictionaryModifier {

    /**
     * Holds the structure being edited. When not restored from saved state and an item was passed
     * in, it holds that same object, so edits also change dictItem, which is sent with the save
     * request.
     */
    private class DataHolder {
        private BaseDictionaryData data;

        public BaseDictionaryData getData() {
            return data;
        }

        public void setData(BaseDictionaryData data) {
            this.data = data;
        }

        public void createDictItem(String dictionaryName, BaseDictionaryData existingData) {
            data = (existingData != null) ? existingData : DictionaryCatalog.createStructure(dictionaryName);
            //устанавливаем значения по-умолчанию для справочника GoodsService
            if (existingData == null && "GoodsService".equals(dictionaryName)) {
                // These defaults apply only to new items and never overwrite values of an existing
                // one.
                data.setFieldValue("NdsType", "nds20");
                data.setFieldValue("NdsPercent", "20");
            }
        }
    }

    private String dictionaryName; //наименование справочника, в котором хранится текущий структура справочника
    /**
     * Item passed in the arguments, or null when a new entry is being created; when non-null it is
     * also sent with the save request.
     */
    private BaseDictionaryData dictItem;

    private BaseFragment context; //фрагмент, вызвавший данный класс
    private FormBuilder formBuilder;
    private ClientProfile bankData; //данные текущего клиента
    private DataHolder dataHolder;

    /**
     * Time of the last accepted save tap; taps within 1000 ms of it are ignored.
     */
    private long saveBtnLastClickTime = 0;
    /**
     * Both listeners are kept so that drawForm can remove the previous ones before adding new
     * ones, which stops repeated calls from stacking listeners.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    private RecyclerView.OnScrollListener recyclerScrollListener;

    public DictionaryItemFormController(BaseFragment context, Bundle savedInstanceState) {
        this.context = context;
        this.bankData = MBSClient.getInstance().getForegroundState().getClientProfile();

        Bundle arguments = context.getArguments();
        dictionaryName = arguments.getString("DictionaryName");

        dictItem = arguments.getParcelable("DictionaryItemData");
        formBuilder = new FormBuilder(dictionaryName);
        dataHolder = new DataHolder();

        // Saved DATA already contains the user's edits, because saveState syncs the form into the
        // structure first, so it takes priority over the arguments.
        if (savedInstanceState != null && savedInstanceState.containsKey("DATA")) {
            dataHolder.setData((BaseDictionaryData) savedInstanceState.getParcelable("DATA"));
        } else {
            dataHolder.createDictItem(dictionaryName, dictItem);
        }
    }

    private void hideProgress() {
        DialogUtils.dismissConfirmationDialog((AppCompatActivity) context.getActivity());
    }

    private void onSaveButtonClick() {
        FieldsListener listener = getFieldsListener();
        // With no fields listener nothing is validated and saving proceeds; otherwise the listener
        // must also be a ControlsValidator, and saving goes ahead only if checkControls passes.
        if (listener == null || ((ControlsValidator) listener).checkControls()) {
            // Form values are copied into the structure first, because saveDictionaryData reads
            // its values from the structure.
            formBuilder.syncStructureWithFormData(dataHolder.getData());
            saveDictionaryData(null);
        }
    }

    private void showProgress() {
        DialogUtils.showDefaultConfirmDialog((AppCompatActivity) context.getActivity());
    }

    @Override
    public void drawForm() {
        // The form is built only on the first call; the save button and the listeners below are
        // attached again on every call.
        if (formBuilder.getFormView() == null) {
            formBuilder.setFormView(context.getRootView());
            formBuilder.buildForm(dataHolder.getData());
        }
        Button btnSave = context.getRootView().findViewById(R.id.saveButton);
        btnSave.setText(R.string.save);
        btnSave.setOnClickListener(view -> {
            if (SystemClock.elapsedRealtime() - saveBtnLastClickTime < 1000){
                return;
            }
            saveBtnLastClickTime = SystemClock.elapsedRealtime();
            Keyboard.clearFocusAndHideKeyboard(context.getActivity());
            onSaveButtonClick();
        });

        final View activityRootView = context.getActivity().findViewById(R.id.activityRoot);
        final RecyclerView recyclerView = context.getRootView().findViewById(R.id.recyclerView);
        // The button's bottom margin is read once here and passed to each position adjustment.
        int bottomMargin = ((RelativeLayout.LayoutParams)btnSave.getLayoutParams()).bottomMargin;
        if (keyboardLayoutListener != null) {
            activityRootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        keyboardLayoutListener = () -> Keyboard.adjustRecyclerPosition(activityRootView, recyclerView, btnSave, bottomMargin);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        if (recyclerScrollListener != null) {
            recyclerView.removeOnScrollListener(recyclerScrollListener);
        }
        recyclerScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                Keyboard.adjustRecyclerPosition(activityRootView, recyclerView, btnSave, bottomMargin);
            }
        };
        recyclerView.addOnScrollListener(recyclerScrollListener);
    }

    @Override
    public FieldsListener getFieldsListener() {
        return formBuilder.getFieldsListener();
    }

    @Override
    public void onSaveDictionaryDataDone(Bundle params) {
        hideProgress();

        String msg = context.getString(R.string.data_are_successfully_saved);
        DialogUtils.showTooltipWithCallback((AppCompatActivity) context.getActivity(), msg, params,
                bundle -> {
                    context.getActivity().setResult(Activity.RESULT_OK, new Intent());
                    context.getActivity().finish();
                });
    }

    @Override
    public void onSaveDictionaryDataFailed(Bundle params) {
        hideProgress();

        String errMessage = context.getString(R.string.data_saving_failed)
                .concat("\n").concat(params.getString("Text"));
        DialogUtils.showTooltip((AppCompatActivity) context.getActivity(), errMessage);
    }

    @Override
    public void saveDictionaryData(Bundle initialParams) { //сохранение данных справочника (при редактировании)
        showProgress();

        ContentValues contentValues = dataHolder.getData().toDictionaryValues();

        Bundle params = new Bundle();
        params.putString("DictionaryName", dictionaryName);
        params.putParcelable("DATA", contentValues);
        if (dictItem != null) {
            params.putParcelable("DictionaryItemData", dictItem);
        }
        // initialParams are added after the standard keys, so they can replace DictionaryName,
        // DATA or DictionaryItemData; the customer id is set last and always wins.
        if (initialParams != null) {
            params.putAll(initialParams);
        }
        params.putString("CustomerBankRecordId", AccountUtils.getCurrentCustomerId());
        // The worker uid depends only on the dictionary name.
        String uid = "com.valritix.mbcphone.threads.worker.ModifyDictionaryDataWorker." + dictionaryName;
        MBSClient.getInstance().getForegroundState().startWorker(context, uid, bankData,
                115, params);
    }

    @Override
    public void saveState(Bundle bundle) {
        if (dataHolder.getData() != null) {
            // The form is synced before saving so that unsaved edits survive recreation.
            formBuilder.syncStructureWithFormData(dataHolder.getData());
            bundle.putParcelable("DATA", dataHolder.getData());
        }
    }

    private class FormBuilder extends EditFormBuilder {
        private FieldsListener fieldsListener;
        private String dictionaryName;

        public FormBuilder(String dictionaryName) {
            this.dictionaryName = dictionaryName;
        }

        private FieldsListener createListener(RecyclerView recyclerView) {
            // Only GoodsService gets a fields listener; any other dictionary gets null, which also
            // skips validation on save.
            switch (dictionaryName) {
                case "GoodsService":
                    return new GoodsFieldsListener(recyclerView);
                default:
                    return null;
            }
        }

        public void buildForm(BaseStructure data) {
            Pair fieldGroups = data.buildFieldGroups("editForm");
            // A null result leaves the form empty and no adapter is set.
            if (fieldGroups == null) {
                return;
            }

            // second is a map used to fill the form from the structure; first is a sorted map
            // whose values are field lists.
            syncFormDataWithStructure((Map) fieldGroups.second, data);
            RecyclerView recyclerView = formView.findViewById(R.id.recyclerView);
            recyclerView.setHasFixedSize(true);

            recyclerView.setLayoutManager(new LinearLayoutManager(formView.getContext()));

            //формируем список полей (все поля на одном экране)
            fieldsListener = createListener(recyclerView);
            DictItemEditAdapter dictInfoAdapter = new DictItemEditAdapter();
            dictInfoAdapter.setCallbacks(fieldsListener);
            // Only the first group, the one with the lowest key in the sorted map, is shown as the
            // field list.
            dictInfoAdapter.setFields((ArrayList) ((SortedMap) fieldGroups.first).values().toArray()[0]);
            recyclerView.setAdapter(dictInfoAdapter);
            // setupForm runs once the adapter has its fields and is attached; notifyDataSetChanged
            // then refreshes the list.
            if (fieldsListener instanceof GoodsFieldsListener) {
                ((GoodsFieldsListener) fieldsListener).setupForm();
            }
            dictInfoAdapter.notifyDataSetChanged();
        }

        public FieldsListener getFieldsListener() {
            return fieldsListener;
        }
    }
}
