/*
 * Runs the create and edit screen for a contractor and its payment requisites. The constructor
 * reads the action ("NEW" or "EDIT") and the form type from the fragment arguments, and restores
 * FormState and the ContractorsGroup from the saved bundle. drawForm either builds the form at
 * once through ContractorEditFormBuilder or first starts a bank-data worker, and then
 * onRequestDone builds it. The save button checks the fields through the builder's
 * ContractorFieldsListener, copies field values into the group and starts a save worker, which
 * answers through onSaveDictionaryDataDone or onSaveDictionaryDataFailed. The group is the one
 * shared structure: the builder changes it on sync and on adding or deleting requisites, and
 * saveState writes it out.
 */
package com.valritix.mbcphone.widget.forms;

import app.account.AccountUtils;
import app.util.DialogUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.interfaces.IDictionaryModifier;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.ContractorsGroup;
import com.valritix.mbcphone.structures.RemoteCorresp;
import com.valritix.mbcphone.view.Keyboard;
import com.valritix.mbcphone.widget.fields.model.GroupField;

import callbacks.DictionaryDataSaver;
import callbacks.FormController;

public class ContractorEditFormController implements FormController, IDictionaryModifier, DictionaryDataSaver {

    /**
     * Host fragment; it supplies the arguments, the root view, the activity and the strings.
     */
    private BaseFragment context;
    private ContractorEditFormBuilder formBuilder;
    /**
     * Load flags that survive recreation through saveState and the constructor.
     */
    private FormState formState;
    /**
     * Contractor data that is edited in place, synced from the form fields and sent to the save
     * worker.
     */
    private ContractorsGroup group;
    private ClientProfile bankData;
    /**
     * The requisite whose bank record id matches "BankRecordID" in EDIT mode, otherwise null; its
     * BIC drives the bank-data request.
     */
    private RemoteCorresp currentRemoteCorresp;
    private String currentRemoteCorrespId;
    private String actionId;
    private String type;
    /**
     * Time of the last accepted save click, used to drop repeated taps.
     */
    private long actionsLastClickTime;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    private RecyclerView.OnScrollListener recyclerScrollListener;

    /**
     * Picks the success message by form type: TYPE_REQUISITES with "EDIT" gives the changed text,
     * with any other action the created text, and an unknown type falls back to the
     * created-contractor text.
     */
    private int getResultMessageResId() {
        switch (type) {
            case "TYPE_FULL":
                return R.string.contractor_successfully_created;
            case "TYPE_REQUISITES":
                return "EDIT".equals(actionId)
                        ? R.string.payment_requisites_successfully_changed
                        : R.string.payment_requisites_successfully_created;
            case "TYPE_COMMON_FIELDS":
                return R.string.contractor_data_successfully_changed;
            default:
                return R.string.contractor_successfully_created;
        }
    }

    /**
     * "EDIT" labels the button as save, and every other action, including "NEW", labels it as add.
     */
    private int getActionsButtonTitleResId() {
        switch (actionId) {
            case "NEW":
                return R.string.add;
            case "EDIT":
                return R.string.save;
            default:
                return R.string.add;
        }
    }

    /**
     * Choosing the group follows a set order: a group in the saved bundle wins so that edits
     * survive recreation, NEW with TYPE_FULL starts an empty group, and every other case takes the
     * group from the arguments.
     */
    public ContractorEditFormController(final BaseFragment context, Bundle savedInstanceState) {
        this.context = context;
        formState = (savedInstanceState == null) ? new FormState() : (FormState) savedInstanceState.getParcelable("FormState");
        bankData = MBSClient.getInstance().getForegroundState().getClientProfile();

        actionId = context.getArguments().getString("ActionID", "NEW");
        type = context.getArguments().getString("TYPE", "TYPE_FULL");
        if (savedInstanceState != null && savedInstanceState.containsKey("CONTRACTORS_GROUP")) {
            group = savedInstanceState.getParcelable("CONTRACTORS_GROUP");
        } else if ("NEW".equals(actionId) && "TYPE_FULL".equals(type)) {
            group = new ContractorsGroup();
        } else {
            group = context.getArguments().getParcelable("CONTRACTORS_GROUP");
        }

        // The id stays null unless the arguments carry "BankRecordID".
        currentRemoteCorrespId = null;
        if (context.getArguments().containsKey("BankRecordID")) {
            currentRemoteCorrespId = context.getArguments().getString("BankRecordID");
        }
        // If several requisites share the id, the last one wins; with no match or a null id,
        // currentRemoteCorresp stays null and drawForm builds without loading bank data.
        if ("EDIT".equals(actionId)) {
            for (RemoteCorresp corresp : group.getCorresps()) {
                if (corresp.getBankRecordId().equals(currentRemoteCorrespId)) {
                    currentRemoteCorresp = corresp;
                }
            }
        }
        formBuilder = new ContractorEditFormBuilder(type, currentRemoteCorrespId);
    }

    private void hideProgress() {
        DialogUtils.dismissConfirmationDialog((AppCompatActivity) context.getActivity());
    }

    /**
     * Readiness depends only on the loaded flag, not on whether the request has finished.
     */
    private boolean isDataReady() {
        return formState.isDictionariesLoaded();
    }

    /**
     * Does nothing when no requisite matched. The tag ends with the record id, and the root view
     * carries that tag plus this controller under PresenterObjectTag before the worker starts.
     */
    private void loadDictionaries() {
        if (currentRemoteCorresp != null) {
            String bic = currentRemoteCorresp.getBic();

            Bundle params = new Bundle();
            params.putString("BIC", bic);
            String tag = "com.valritix.mbcphone.threads.worker.BankRuFullDataWorker." + currentRemoteCorrespId;
            context.getRootView().setTag(tag);
            context.getRootView().setTag(R.id.PresenterObjectTag, this);
            MBSClient.getInstance().getForegroundState().startWorker(context, tag, bankData, 26, params);
        }
    }

    /**
     * The cancelable progress dialog is shown first, and the request-done flag is cleared before a
     * load starts.
     */
    private void prepareData() {
        showProgressWithCancel();
        if (! formState.isDictionariesLoaded()) {
            formState.setDictionariesRequestDone(false);
            loadDictionaries();
        }
    }

    private void setupProgressVisibility(boolean show) {
        if (show) {
            DialogUtils.showDefaultConfirmDialog((AppCompatActivity) context.getActivity());
        } else {
            DialogUtils.dismissConfirmationDialog((AppCompatActivity) context.getActivity());
        }
    }

    /**
     * Cancelling the progress dialog finishes the whole activity instead of leaving a half-built
     * form.
     */
    private void showProgressWithCancel() {
        final String msg = context.getString(R.string.data_loading_in_process);
        DialogUtils.showConfirmDialogWithText((AppCompatActivity) context.getActivity(), null, msg, true,
                data -> context.getActivity().finish());
    }

    @Override
    public void drawForm() {
        // EDIT of full data or requisites with a matched requisite needs bank data before the form
        // is built, while TYPE_COMMON_FIELDS, NEW and an unmatched EDIT build at once. A non-null
        // form view means the form is already built, so it is never rebuilt here.
        if ("EDIT".equals(actionId) && !"TYPE_COMMON_FIELDS".equals(type) && currentRemoteCorresp != null && !isDataReady()) {
            prepareData();
        } else {
            if (formBuilder.getFormView() == null) {
                formBuilder.setFormView(context.getRootView());
                formBuilder.buildForm(group, actionId);
            }
        }

        // Button setup runs on every drawForm, including the call that only starts loading.
        Button actionsButton = context.getRootView().findViewById(R.id.save_button);
        actionsButton.setText(getActionsButtonTitleResId());
        actionsButton.setOnClickListener(v -> {
            // Clicks within 1000 ms of the last accepted one are dropped; for example, an accepted
            // click at 5000 and another at 5600 differ by 600, so the second is ignored.
            if (SystemClock.elapsedRealtime() - actionsLastClickTime < 1000) {
                return;
            }
            actionsLastClickTime = SystemClock.elapsedRealtime();
            Keyboard.clearFocusAndHideKeyboard(context.getActivity());
            // Nothing is saved unless validation passes; on failure the listener has already shown
            // its tooltip.
            if (getFieldsListener().checkFields()) {
                formBuilder.syncStructureWithFormData(group);
                saveDictionaryData(null);
            }
        });

        final View activityRootView = context.getActivity().findViewById(R.id.activityRoot);
        final RecyclerView recyclerView = context.getRootView().findViewById(R.id.recyclerView);
        // The button's layout bottom margin is read once here and reused by both listeners.
        final int buttonBottomMargin = ((RelativeLayout.LayoutParams) actionsButton.getLayoutParams()).bottomMargin;

        // The list is repositioned on every root layout pass and on every scroll. Each drawForm
        // call replaces the pair of listeners that the previous call added.
        if (keyboardLayoutListener != null) {
            activityRootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        keyboardLayoutListener = () -> {
            // Skips the adjustment once the fragment has no context, because layout passes can
            // still arrive then.
            if (context.getContext() == null) {
                return;
            }
            Keyboard.adjustRecyclerPosition(activityRootView, recyclerView, actionsButton, buttonBottomMargin);
        };
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        if (recyclerScrollListener != null) {
            recyclerView.removeOnScrollListener(recyclerScrollListener);
        }
        recyclerScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                Keyboard.adjustRecyclerPosition(activityRootView, recyclerView, actionsButton, buttonBottomMargin);
            }
        };
        recyclerView.addOnScrollListener(recyclerScrollListener);
    }

    @Override
    public ContractorFieldsListener getFieldsListener() {
        return formBuilder.getFieldsListener();
    }

    public void onAddRequisitesClick() {
        formBuilder.onAddRequisitesClick(group);
    }

    public void onDeleteRequisitesClick(GroupField field) {
        formBuilder.onDeleteRequisitesClick(field, group);
    }

    /**
     * Sets both flags first, so the isDataReady check below is true and the form is built with the
     * bank data. currentRemoteCorresp is non-null here because the worker is only started when it
     * is set.
     */
    @Override
    public void onRequestDone(Bundle params, Object data) {
        formState.setDictionariesLoaded(true);
        formState.setDictionariesRequestDone(true);

        if (isDataReady()) {
            hideProgress();
            formBuilder.setFormView(context.getRootView());
            formBuilder.buildForm(group, actionId);
            // Fills and checks the correspondent account from the requisite being edited, after
            // the fields exist.
            formBuilder.getFieldsListener().checkRemoteCorrespCorrAccount(currentRemoteCorresp.getCorrAccount());
        }
    }

    /**
     * Loaded is left false, so a later drawForm takes the prepareData path again and retries the
     * load.
     */
    @Override
    public void onRequestFailed(Bundle params, String errorMsg, String tag) {
        hideProgress();
        formState.setDictionariesLoaded(false);
        formState.setDictionariesRequestDone(true);
        DialogUtils.showToast(context.getContext(), errorMsg);
    }

    /**
     * Returns early when the fragment is detached. Confirming the alert returns RESULT_OK with the
     * alert's params as extras and closes the activity.
     */
    @Override
    public void onSaveDictionaryDataDone(final Bundle data) {
        if (context.getActivity() == null) return;
        setupProgressVisibility(false);
        String msg = context.getString(getResultMessageResId());
        DialogUtils.showAlertDialog(context.getActivity(), msg, data, params -> {
            Intent result = new Intent();
            result.putExtras(params);
            context.getActivity().setResult(Activity.RESULT_OK, result);
            context.getActivity().finish();
        });
    }

    /**
     * The worker's "Text" value is shown as a tooltip, and the form stays open for correction.
     */
    @Override
    public void onSaveDictionaryDataFailed(final Bundle data) {
        if (context.getActivity() == null) return;
        setupProgressVisibility(false);
        String errMsg = data.getString("Text");
        DialogUtils.showTooltip((AppCompatActivity) context.getActivity(), errMsg);
    }

    /**
     * The params argument is not used. The group is synced again so the worker gets current field
     * values, and the worker tag ends with the action id.
     */
    @Override
    public void saveDictionaryData(final Bundle params) {
        setupProgressVisibility(true);

        formBuilder.syncStructureWithFormData(group);

        Bundle bundle = new Bundle();
        bundle.putString("CustomerBankRecordId", AccountUtils.getCurrentCustomerId());
        bundle.putString("ActionID", actionId);
        bundle.putParcelable("CONTRACTORS_GROUP", group);
        String tag = "com.valritix.mbcphone.threads.worker.ContractorsEditDataWorker." + actionId;
        MBSClient.getInstance().getForegroundState().startWorker(context, tag, bankData, 133, bundle);
    }

    /**
     * A null group writes no group. The group is synced first so unsaved field edits are kept.
     */
    @Override
    public void saveState(Bundle savedInstanceState) {
        // The form state is written under the same key that the constructor reads.
        savedInstanceState.putParcelable("FormState", formState);
        if (group != null) {
            formBuilder.syncStructureWithFormData(group);
            savedInstanceState.putParcelable("CONTRACTORS_GROUP", group);
        }
    }

    /**
     * Holds two flags: whether bank data has loaded, and whether the last request has finished,
     * with success or failure.
     */
    private static class FormState implements Parcelable {

        private boolean isDictionariesLoaded;
        private boolean isDictionariesRequestDone;

        public FormState() {
            this.isDictionariesLoaded = false;
            this.isDictionariesRequestDone = false;
        }

        /**
         * Reads the flags in the order that writeToParcel writes them, one byte each, where any
         * non-zero byte means true.
         */
        private FormState(Parcel in) {
            this.isDictionariesLoaded = in.readByte() != 0;
            this.isDictionariesRequestDone = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The accessors are synchronized on the FormState instance.
         */
        public synchronized boolean isDictionariesLoaded() {
            return isDictionariesLoaded;
        }

        public synchronized boolean isDictionariesRequestDone() {
            return isDictionariesRequestDone;
        }

        public synchronized void setDictionariesLoaded(boolean dictionariesLoaded) {
            isDictionariesLoaded = dictionariesLoaded;
        }

        public synchronized void setDictionariesRequestDone(boolean dictionariesRequestDone) {
            isDictionariesRequestDone = dictionariesRequestDone;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (isDictionariesLoaded ? 1 : 0));
            dest.writeByte((byte) (isDictionariesRequestDone ? 1 : 0));
        }

        /**
         * The Parcelable creator that getParcelable uses to rebuild the state from the saved
         * bundle.
         */
        public static final Creator<FormState> CREATOR = new Creator<FormState>() {
            @Override
            public FormState createFromParcel(Parcel in) {
                return new FormState(in);
            }

            @Override
            public FormState[] newArray(int size) {
                return new FormState[size];
            }
        };
    }

}
