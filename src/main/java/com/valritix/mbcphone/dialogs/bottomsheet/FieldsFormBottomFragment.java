/*
 * Shows a dictionary-driven fields form in an expanded bottom sheet and connects it to the data
 * bus while visible. onCreate builds a DictionaryController around this fragment and creates an
 * empty receiver map. onResume attaches to the bus and looks up a fields listener if none was set;
 * it then resumes the controller, or dismisses the sheet if no listener was found. onPause and
 * onDismiss unregister from the bus and tear down the controller's view. A successful result for
 * request code 55 clears the named dictionary and reloads the list.
 */
package com.valritix.mbcphone.dialogs.bottomsheet;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.cache.PendingTaskReceiver;
import bus.BusRegistry;
import app.callbacks.ControllerProvider;
import app.contract.DataReceiverHolder;
import listeners.DictionaryListener;
import core.FormProvider;
import contracts.GoodsFormHost;
import app.ui2.DictionaryController;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.widget.forms.ContractorEditFormController;
import com.valritix.mbcphone.widget.forms.IDocumentEditFormController;

import java.util.concurrent.ConcurrentHashMap;

public class FieldsFormBottomFragment extends BaseBottomSheetFragment implements DataReceiverHolder {

    /**
     * May be set before creation through setFieldsListener; otherwise it is looked up from the
     * hosting activity in onResume.
     */
    private DictionaryListener fieldsListener;

    private DictionaryController formHelper;
    /**
     * Created fresh in each onCreate and handed to the bus through getReceivers.
     */
    private ConcurrentHashMap<String, PendingTaskReceiver> entryCache;

    /**
     * Checks the activity against three host shapes in order and returns the first matching fields
     * listener. These are a goods form host, a controller provider whose controller is a document
     * edit form controller, and a form provider whose form is a contractor edit form controller.
     * Returns null when none match, which makes onResume dismiss the sheet.
     */
    private DictionaryListener resolveFieldsListener() {
        if (getActivity() instanceof GoodsFormHost) {
            return (DictionaryListener) ((GoodsFormHost) getActivity()).getFormController().getFieldsListener();
        }
        if (getActivity() instanceof ControllerProvider
                && ((ControllerProvider) getActivity()).getController() instanceof IDocumentEditFormController) {
            IDocumentEditFormController controller = (IDocumentEditFormController) ((ControllerProvider) getActivity()).getController();
            return (DictionaryListener) controller.getFieldsListener();
        }
        if (getActivity() instanceof FormProvider
                && ((FormProvider) getActivity()).getForm() instanceof ContractorEditFormController) {
            return ((ContractorEditFormController) ((FormProvider) getActivity()).getForm()).getFieldsListener();
        }
        return null;
    }

    public void setFieldsListener(DictionaryListener fieldsListener) {
        this.fieldsListener = fieldsListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entryCache = new ConcurrentHashMap<>();
        formHelper = new DictionaryController(this);
        // fieldsListener may still be null here; onResume sets it on the controller again once it
        // is known.
        formHelper.setListener(fieldsListener);
        // Set before onViewCreated so the sheet opens expanded; a mode restored from saved state
        // there takes precedence.
        setHeightMode(HeightMode.EXPANDED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        registerReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver();
        if (formHelper != null) {
            // The controller's view is torn down on every pause, and onResume calls the
            // controller's onResume again afterward.
            formHelper.onDestroyView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        attachReceiver();
        // An explicitly set listener is kept; the lookup from the activity happens only when none
        // exists.
        if (fieldsListener == null) {
            fieldsListener = resolveFieldsListener();
        }
        if (fieldsListener != null) {
            formHelper.setListener(fieldsListener);
            formHelper.onResume();
        } else {
            //something goes wrong
            dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // formHelper is created in onCreate, which runs before any state can be saved.
        formHelper.saveState(outState);
    }

    public void attachReceiver() {
        BusRegistry.attach(this);
    }

    @Override
    public DataReceiverHolder getInstance() {
        return this;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        unregisterReceiver();
        if (formHelper != null) {
            formHelper.onDestroyView();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // formHelper exists at this point because view creation follows onCreate.
        return formHelper != null ? formHelper.createView(savedInstanceState) : null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 55:
                // Only a successful result with a live controller clears the cached dictionary and
                // reloads the list. This path needs the arguments to carry DictionaryName.
                if (resultCode == Activity.RESULT_OK && formHelper != null) {
                    String directoryName = getArguments().getString("DictionaryName");
                    MBSClient.getInstance().getNotifier().clearDictionary(directoryName);
                    formHelper.refreshList();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public ConcurrentHashMap<String, PendingTaskReceiver> getReceivers() {
        return entryCache;
    }

    public void unregisterReceiver() {
        BusRegistry.unregister(this);
    }

    public void registerReceiver() {
        BusRegistry.register(this);
    }
}
