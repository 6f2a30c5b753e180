/*
 * Shows a single-button message dialog built from its arguments and reports closing to an optional
 * ActionCallback. Both the button and the back key dismiss the dialog and call the callback with
 * null, and touches outside do not close it.
 */
package com.valritix.mbcphone.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import callbacks.ActionCallback;
import app.util.DialogUtils;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.styled.StyledAlertDialog;

public class AlertMessageDialog extends DialogFragment {

    private AlertDialog dialog;
    private ActionCallback listener;

    public AlertMessageDialog() {
    }

    // ─── Events ───

    private void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (listener != null) {
            listener.onAction(null);
        }
    }

    /**
     * Returns true for every key, so the dialog consumes all key events; only KEYCODE_BACK
     * dismisses it and notifies the listener.
     */
    private boolean onKeyBack(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            if (listener != null) {
                listener.onAction(null);
            }
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart because DialogFragment shows the dialog there, and an
        // AlertDialog's buttons exist only once it is shown.
        DialogUtils.styleDialogButtons(dialog);
    }

    // ─── UI ───

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A Title key that is present but holds null gives a null title, not the default; the same
        // holds for BUTTON_TITLE below, while a missing Text falls back to an empty message.
        String title = getArguments().containsKey("Title") ? getArguments().getString("Title") : getString(R.string.pay_control_title);
        String message = getArguments().getString("Text", "");
        String button_text = getArguments().containsKey("BUTTON_TITLE") ? getArguments().getString("BUTTON_TITLE") : getString(R.string.DialogCancel);

        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_alert, null);

        TextView msgView = view.findViewById(R.id.messageText);
        msgView.setText(message);

        AlertDialog.Builder builder = new StyledAlertDialog.Builder(requireContext(), R.style.BasicAlertDialog);
        builder.setTitle(title);
        builder.setView(view);
        builder.setNegativeButton(button_text, (dialogInterface, i) -> onButtonClick(dialogInterface, i));
        builder.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> onKeyBack(dialogInterface, keyCode, keyEvent));
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    // ─── Logic ───

    public void setListener(ActionCallback listener) {
        this.listener = listener;
    }
}
