/*
 * Runs the add and edit screen for one statement distribution inside a BaseFragment. The
 * constructor picks the working StatementDistribution: the restored one first, then the "Document"
 * argument when the action is "EDIT", otherwise a new one filled from the account named by
 * "AccountID". drawForm builds the form once through StatementDistributionEditFormBuilder, wires a
 * debounced save button that validates the fields first, and attaches layout and scroll listeners
 * that keep the list and the button in place around the soft keyboard. Saving copies the form into
 * the distribution and starts a worker behind a progress dialog. onSaveDistributionDone and
 * onSaveDistributionFailed both close that dialog, and on success the activity finishes with
 * RESULT_OK.
 */
package com.valritix.mbcphone.widget.forms;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DialogUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.StatementDistribution;
import com.valritix.mbcphone.view.Keyboard;

import callbacks.FormController;

public class StatementDistributionEditFormController implements FormController {

    private BaseFragment context;
    private ClientProfile bankData;
    /**
     * Read from the "ActionID" argument; "EDIT" selects edit mode, and any other value, null
     * included, means add.
     */
    private String actionId;
    private StatementDistribution distribution; // statement distribution
    private StatementDistributionEditFormBuilder formBuilder;

    /**
     * SystemClock.elapsedRealtime of the last accepted save click; any click within 1000 ms of it
     * is ignored.
     */
    private long actionsLastClickTime = 0;

    /**
     * Both listeners are kept so that a later drawForm can remove the previous instances before
     * adding new ones, which stops them from stacking up.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    private RecyclerView.OnScrollListener keyboardScrollListener;

    public StatementDistributionEditFormController(BaseFragment context, Bundle restoreData) {

        this.context = context;

        bankData = MBSClient.getInstance().getForegroundState().getClientProfile();
        actionId = context.getArguments().getString("ActionID");

        // Restored state comes first, so edits made before a configuration change take priority
        // over the original argument document.
        if (restoreData != null && restoreData.containsKey("Document"))
            distribution = restoreData.getParcelable("Document");
        else if ("EDIT".equals(actionId))
            distribution = context.getArguments().getParcelable("Document");
        else {
            distribution = new StatementDistribution();
            // A missing "AccountID" defaults to -1. When no account matches, both fields are set
            // to empty strings.
            Account account = bankData.getAccountById(context.getArguments().getInt("AccountID", -1));
            distribution.setFieldValue("Account", account != null ? account.getAccountNumber() : "");
            distribution.setFieldValue("CustomerBankRecordID", account != null ? account.getCustomerName() : "");
        }

        formBuilder = new StatementDistributionEditFormBuilder(bankData);
    }

    /**
     * Save statement distribution settings
     */
    private void saveDistribution() {
        setupProgressVisibility(true);
        // The distribution must hold the current form values before it is put into the worker
        // bundle.
        formBuilder.syncStructureWithFormData(distribution);
        Bundle workerData = new Bundle();
        workerData.putParcelable("Document", distribution);
        // The tag is built from the distribution's account number and bank record id, and an empty
        // string stands in for any missing field.
        String bankRecordId = distribution.getMetaField("BankRecordID").getStringValue("");
        String accountNumber = distribution.getMetaField("Account").getStringValue("");
        String workerTag = "com.valritix.mbcphone.threads.worker.StatementDistributionSaveDataWorker."
            + accountNumber
            + "."
            + bankRecordId;
        MBSClient.getInstance().getForegroundState()
            .startWorker(context, workerTag, bankData, 113, workerData);
    }

    // enable/disable progress
    private void setupProgressVisibility(boolean isVisible) {
        if (isVisible)
            DialogUtils.showDefaultConfirmDialog((AppCompatActivity) context.getActivity());
        else
            DialogUtils.dismissConfirmationDialog((AppCompatActivity) context.getActivity());
    }

    @Override
    public void drawForm() {
        // The form is built only on the first call. Later calls reuse the existing views and just
        // rewire the button and the listeners.
        if (formBuilder.getFormView() == null) {
            formBuilder.setFormView(context.getRootView());
            formBuilder.buildForm(distribution, actionId);
        }

        // init save button
        Button save_button = context.getRootView().findViewById(R.id.save_button);
        save_button.setText(R.string.save);
        save_button.setOnClickListener((View v) -> {
            if (SystemClock.elapsedRealtime() - actionsLastClickTime < 1000) return;
            actionsLastClickTime = SystemClock.elapsedRealtime();

            Keyboard.clearFocusAndHideKeyboard(context.getActivity());
            // The save starts only when the fields listener accepts every field; rejected input
            // leaves the form as it is, with no progress shown.
            if (getFieldsListener().checkFields()) {
                saveDistribution();
            }
        });

        final View rootView = context.getActivity().findViewById(R.id.activityRoot);
        final RecyclerView recyclerView = context.getRootView().findViewById(R.id.recyclerView);
        // The original bottom margin is captured once so that each keyboard adjustment starts from
        // the same base value.
        final int saveButtonBottomMargin = ((RelativeLayout.LayoutParams) save_button.getLayoutParams()).bottomMargin;

        // adjust position when softKeyboard appears
        ViewTreeObserver vto = rootView.getViewTreeObserver();
        // Removes the listener from any earlier drawForm before registering the new one.
        if (keyboardLayoutListener != null) vto.removeOnGlobalLayoutListener(keyboardLayoutListener);
        keyboardLayoutListener = () -> {
            // The layout listener can fire after the fragment is detached; adjusting is skipped
            // when getContext() returns null.
            if (context.getContext() != null) {
                Keyboard.adjustRecyclerPosition(rootView, recyclerView, save_button, saveButtonBottomMargin);
            }
        };
        vto.addOnGlobalLayoutListener(keyboardLayoutListener);

        // The scroll listener is replaced in the same way, so only one adjusts the position on
        // each scroll.
        if (keyboardScrollListener != null) recyclerView.removeOnScrollListener(keyboardScrollListener);
        keyboardScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                Keyboard.adjustRecyclerPosition(rootView, view, save_button, saveButtonBottomMargin);
            }
        };
        recyclerView.addOnScrollListener(keyboardScrollListener);
    }

    @Override
    public StatementDistributionFieldsListener getFieldsListener() {
        return formBuilder.getFieldsListener();
    }

    /**
     * Distribution saved/edited successful
     */
    public void onSaveDistributionDone() {
        setupProgressVisibility(false);

        Bundle dialogTitleBundle = new Bundle();
        dialogTitleBundle.putString("Title", context.getString(R.string.dialog_title_done));

        // The confirmation message follows the same "EDIT" test that chose the distribution in the
        // constructor.
        String message = "EDIT".equals(actionId)
            ? context.getString(R.string.edit_statement_distribution_done)
            : context.getString(R.string.add_statement_distribution_done);

        // show done dialog, then close the activity
        DialogUtils.showTooltipWithCallback(
            (AppCompatActivity) context.getActivity(),
            message,
            dialogTitleBundle,
            bundle -> {
                // RESULT_OK tells the caller that the distribution was saved.
                context.getActivity().setResult(Activity.RESULT_OK);
                // The activity finishes only after the user closes the done dialog.
                context.getActivity().finish();
            }
        );
    }

    /**
     * Distribution saving failed
     *
     * @param serverResult result bundle
     */
    public void onSaveDistributionFailed(Bundle serverResult) {
        // Only closes the progress dialog; the form keeps its values, so the user can try again.
        setupProgressVisibility(false);
    }

    @Override
    public void saveState(Bundle outState) {
        if (distribution != null) {
            // The form values are copied in first, so the saved bundle holds unsaved edits. This
            // relies on drawForm having set the form view.
            formBuilder.syncStructureWithFormData(distribution);
            outState.putParcelable("Document", distribution);
        }
    }
}
