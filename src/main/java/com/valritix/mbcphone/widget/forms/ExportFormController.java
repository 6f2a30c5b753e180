/*
 * Drives the export form for card operations or statements. The export type picks which format
 * switches show and which messages appear. The action id chooses between emailing the result
 * ("EXPORT", the default) and downloading it ("DOWNLOAD"). Pressing the button validates the form,
 * asks the user to confirm the email address when exporting, and then starts a worker class named
 * after the export type with the filter parameters and switch states. The worker reports back
 * through the IExportPresenter callbacks, each of which hides progress; a downloaded file is then
 * offered through a share chooser.
 */
package com.valritix.mbcphone.widget.forms;

import app.util.DialogUtils;
import app.util.FileUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;

import java.io.File;

import listeners.ConfirmDialogResultListener;

public class ExportFormController implements IFormController, IExportPresenter {
    /**
     * Sentinel meaning "no message": checkControls treats it as a pass, and the message lookups
     * return it for export types they do not handle.
     */
    private static final int INVALID_RESOURCE_ID = 1;

    private BaseFragment context;
    private String exportType;
    private String actionId;
    /**
     * Filter parameters that are copied into every worker request and kept across recreation by
     * saveState.
     */
    private Bundle params;
    private ExportViewHolder viewHolder;
    private ClientProfile bankData;

    public ExportFormController(final BaseFragment context, final Bundle savedInstanceState) {
        this.context = context;
        // After recreation the filter comes from the state saved in saveState. Otherwise it comes
        // from getArguments().
        params = savedInstanceState != null && savedInstanceState.containsKey("Filter") ? savedInstanceState.getBundle("Filter") : context.getArguments();
        exportType = params.getString("ExportType");
        // Defaults to "EXPORT" when the argument is missing; only "DOWNLOAD" changes the button
        // text and hides the email field.
        actionId = context.getArguments().getString("ActionID", "EXPORT");
        bankData = MBSClient.getInstance().getForegroundState().getClientProfile();
    }

    @Override
    public void drawForm() {
        // The view holder and click listener are created once; later calls only redo the switches
        // and the download-mode email field.
        if (viewHolder == null) {
            viewHolder = new ExportViewHolder(context.getRootView());
            viewHolder.exportButton.setText("DOWNLOAD".equals(actionId) ? R.string.download : R.string.Send);
            viewHolder.exportButton.setOnClickListener((v) -> {
                if (checkControls()) {
                    if ("EXPORT".equals(actionId)) {
                        final String confirmEmailMessage = getConfirmEmailMessage();
                        final String dialogTitle = context.getString(R.string.export_title);
                        // When exporting, the worker runs only after the user confirms the target
                        // address.
                        showConfirmDialog(dialogTitle, confirmEmailMessage, (b, isConfirmed) -> {
                            if (isConfirmed) runDataWorker();
                        });
                    } else {
                        runDataWorker();
                    }
                }
            });
        }
        setupSwitches();
        if ("DOWNLOAD".equals(actionId)) {
            // Clearing the text keeps an old address out of the "Email" value sent to the worker.
            viewHolder.emailEditText.setText(null);
            viewHolder.emailEditText.setVisibility(View.GONE);
        }
    }

    private void setupSwitches() {
        // Other export types change no switch visibility here.
        switch (exportType) {
            case "CorpCardOperations":
                viewHolder.xlsSwitch.setVisibility(View.VISIBLE);
                viewHolder.csvSwitch.setVisibility(View.VISIBLE);
                viewHolder.pdfSwitch.setVisibility(View.VISIBLE);
                viewHolder.rtfSwitch.setVisibility(View.VISIBLE);
                break;
            case "Statement":
                viewHolder.extendedStatementSwitch.setVisibility(View.VISIBLE);
                viewHolder.xlsSwitch.setVisibility(View.VISIBLE);
                viewHolder.oneCSwitch.setVisibility(View.VISIBLE);
                // Only the XLS and 1C switches get this listener, so for statements checking one
                // unchecks the other; an uncheck fires it with false and does nothing.
                CompoundButton.OnCheckedChangeListener listener = (switchView, isChecked) -> {
                    if (isChecked) {
                        // the extended statement is not available for the 1C format
                        if (switchView.getId() == R.id.exportOneC) {
                            viewHolder.extendedStatementSwitch.setChecked(false);
                            viewHolder.extendedStatementSwitch.setEnabled(false);
                        } else {
                            viewHolder.extendedStatementSwitch.setEnabled(true);
                        }
                        uncheckAllFormatsExcept(switchView.getId());
                    }
                };
                viewHolder.xlsSwitch.setOnCheckedChangeListener(listener);
                viewHolder.oneCSwitch.setOnCheckedChangeListener(listener);
                break;
        }
    }

    private boolean checkControls() {
        final String email = viewHolder.emailEditText.getText().toString();
        // The checks run in order and the last failing one wins: an export with no format and an
        // empty email shows the empty-email message.
        int errorMessageId = INVALID_RESOURCE_ID;
        if (!isExportFormatsChecked()) {
            // For an export type without a no-format message, the lookup returns the sentinel, so
            // a missing format does not block.
            errorMessageId = getNoFormatMessageResId();
        }
        if ("EXPORT".equals(actionId)) {
            if (TextUtils.isEmpty(email)) {
                errorMessageId = getEmptyEmailMessageResId();
            } else {
                // Android's EMAIL_ADDRESS pattern checks only the shape of the address.
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    errorMessageId = R.string.invalid_export_email;
                }
            }
        }
        if (errorMessageId != INVALID_RESOURCE_ID) {
            showAlertDialog(R.string.attention_with_mark, errorMessageId);
        }
        // True only when no message was chosen; otherwise the alert has already been shown.
        return errorMessageId == INVALID_RESOURCE_ID;
    }

    private boolean isExportFormatsChecked() {
        return viewHolder.xlsSwitch.isChecked() || viewHolder.xmlSwitch.isChecked() || viewHolder.pdfSwitch.isChecked()
                || viewHolder.oneCSwitch.isChecked() || viewHolder.csvSwitch.isChecked() || viewHolder.rtfSwitch.isChecked();
    }

    private int getNoFormatMessageResId() {
        switch (exportType) {
            case "CorpCardOperations":
                return R.string.corp_card_operations_export_format_not_specified;
            case "Statement":
                // Statements use a separate no-format message when downloading.
                return "DOWNLOAD".equals(actionId)
                        ? R.string.statement_download_no_format_error
                        : R.string.statement_export_format_not_specified;
            default:
                return INVALID_RESOURCE_ID;
        }
    }

    private int getExportDoneMessageResId() {
        switch (exportType) {
            case "CorpCardOperations":
                return R.string.corp_card_operations_export_success;
            case "Statement":
                return R.string.statement_export_success;
            default:
                return INVALID_RESOURCE_ID;
        }
    }

    private int getEmptyEmailMessageResId() {
        switch (exportType) {
            case "CorpCardOperations":
                return R.string.corp_card_operations_export_empty_email;
            case "Statement":
                return R.string.statement_export_empty_email;
            default:
                return INVALID_RESOURCE_ID;
        }
    }

    /**
     * Returns null for other export types.
     */
    private String getConfirmEmailMessage() {
        final String email = viewHolder.emailEditText.getText().toString();
        switch (exportType) {
            case "CorpCardOperations":
                return context.getString(R.string.export_corp_card_operations_to_specified_email, email);
            case "Statement":
                return context.getString(R.string.export_statement_to_specified_email, email);
            default:
                return null;
        }
    }

    private void showAlertDialog(int dialogTitleId, int messageId) {
        final Bundle dlgParams = new Bundle();
        dlgParams.putString("Title", context.getString(dialogTitleId));
        final String message = context.getString(messageId);
        DialogUtils.showTooltipWithCallback((AppCompatActivity) context.getActivity(), message, dlgParams, null);
    }

    private void showConfirmDialog(final String title, final String text, final ConfirmDialogResultListener callback) {
        Bundle params = new Bundle();
        params.putString("Title", title);
        params.putString("Text", text);

        DialogUtils.showBundleDialog((AppCompatActivity) context.getActivity(), params, callback);
    }

    private void runDataWorker() {
        // Progress is shown first, and each completion callback hides it again.
        setupProgressVisibility(true);
        final Bundle messageData = new Bundle();
        // The worker receives all filter parameters plus the switch states as "1" or "0" strings.
        messageData.putAll(params);

        messageData.putString("Email", viewHolder.emailEditText.getText().toString());
        messageData.putString("IsExtendedStatement", viewHolder.extendedStatementSwitch.isChecked() ? "1" : "0");
        messageData.putString("INCLUDE_ATTACHMENTS", viewHolder.includeAttachmentsSwitch.isChecked() ? "1" : "0");
        messageData.putString("IsXLS", viewHolder.xlsSwitch.isChecked() ? "1" : "0");
        messageData.putString("IsXML", viewHolder.xmlSwitch.isChecked() ? "1" : "0");
        messageData.putString("IsPDF", viewHolder.pdfSwitch.isChecked() ? "1" : "0");
        messageData.putString("IsOneC", viewHolder.oneCSwitch.isChecked() ? "1" : "0");
        messageData.putString("IsCSV", viewHolder.csvSwitch.isChecked() ? "1" : "0");
        messageData.putString("IsRTF", viewHolder.rtfSwitch.isChecked() ? "1" : "0");
        messageData.putString("ActionID", actionId);

        // For example, exportType "Statement" gives a name ending in
        // ".ExportDataWorker.Statement"; the name is also stored as the button's tag, and this
        // controller under PresenterObjectTag.
        final String workerClassName = "com.valritix.mbcphone.threads.worker.ExportDataWorker." + exportType;
        viewHolder.exportButton.setTag(workerClassName);
        viewHolder.exportButton.setTag(R.id.PresenterObjectTag, this);

        MBSClient.getInstance().getForegroundState().startWorker(context, workerClassName, bankData, 80, messageData);
    }

    @Override
    public void saveState(final Bundle outState) {
        // Nothing is saved when params is null, so a recreated controller falls back to the
        // fragment arguments.
        if (params != null) outState.putBundle("Filter", params);
    }

    @Override
    public void onExportDone() {
        setupProgressVisibility(false);
        final String dialogTitle = context.getString(R.string.dialog_title_done);
        // The done text depends on the export type.
        final String message = context.getString(getExportDoneMessageResId());
        DialogUtils.showActionDoneDialog(context.getActivity(), dialogTitle, message, dialogTitle, true, null, null);
    }

    @Override
    public void onExportFailed() {
        setupProgressVisibility(false);
    }

    @Override
    public void onFileDownloaded(final File tempFile) {
        setupProgressVisibility(false);
        // When getContext() is null nothing is shared, but progress is already hidden.
        if (context.getContext() != null) {
            final Intent intent = FileUtils.createShareIntent(context.getContext(), tempFile, true);
            // The share intent from FileUtils is wrapped in a chooser titled with title_share_via.
            context.getContext().startActivity(Intent.createChooser(intent, context.getString(R.string.title_share_via)));
        }
    }

    @Override
    public void onFileDownloadFailed() {
        setupProgressVisibility(false);
    }

    private void setupProgressVisibility(final boolean show) {
        // Progress is neither shown nor hidden while getActivity() is null.
        if (context.getActivity() == null) return;
        if (show) {
            DialogUtils.showDefaultConfirmDialog((AppCompatActivity) context.getActivity());
        } else {
            DialogUtils.dismissConfirmationDialog((AppCompatActivity) context.getActivity());
        }
    }

    /**
     * Checks the switch whose id matches and unchecks every other format switch.
     */
    private void uncheckAllFormatsExcept(final int id) {
        viewHolder.xlsSwitch.setChecked(id == R.id.exportXLS);
        viewHolder.xmlSwitch.setChecked(id == R.id.exportXML);
        viewHolder.pdfSwitch.setChecked(id == R.id.exportPDF);
        viewHolder.oneCSwitch.setChecked(id == R.id.exportOneC);
        viewHolder.csvSwitch.setChecked(id == R.id.exportCSV);
        viewHolder.rtfSwitch.setChecked(id == R.id.exportRTF);
    }

    /**
     * Holds the form's widgets, looked up once from the fragment's root view.
     */
    private static class ExportViewHolder {
        private SwitchCompat xlsSwitch;
        private SwitchCompat xmlSwitch;
        private SwitchCompat pdfSwitch;
        private SwitchCompat oneCSwitch;
        private SwitchCompat csvSwitch;
        private SwitchCompat rtfSwitch;
        private EditText emailEditText;
        private SwitchCompat extendedStatementSwitch;
        private SwitchCompat includeAttachmentsSwitch;
        private Button exportButton;

        ExportViewHolder(final View formView) {
            xlsSwitch = formView.findViewById(R.id.exportXLS);
            xmlSwitch = formView.findViewById(R.id.exportXML);
            pdfSwitch = formView.findViewById(R.id.exportPDF);
            oneCSwitch = formView.findViewById(R.id.exportOneC);
            csvSwitch = formView.findViewById(R.id.exportCSV);
            rtfSwitch = formView.findViewById(R.id.exportRTF);
            emailEditText = formView.findViewById(R.id.exportEmail);
            extendedStatementSwitch = formView.findViewById(R.id.extendedStatement);
            includeAttachmentsSwitch = formView.findViewById(R.id.includeAttachments);
            exportButton = formView.findViewById(R.id.export_button);
        }
    }
}
