/*
 * Shows a progress dialog with an optional title, text and cancel button taken from its arguments.
 * The back key and outside touches do not close it; a cancel button appears only when
 * SHOW_CANCEL_BUTTON is true, and it dismisses the dialog and hands the arguments to the listener.
 * Each dismissal refreshes the push message list of the host activity.
 */
package com.valritix.mbcphone.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import callbacks.ActionCallback;
import app.util.DialogUtils;
import app.util.PushMessageUi;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.styled.StyledAlertDialog;

public class ProgressDialog extends DialogFragment {

    private AlertDialog dialog;
    private ActionCallback listener;
    private boolean cancelable;

    /**
     * Canonical class name with a suffix, usable as the fragment tag when showing or finding this
     * dialog.
     */
    public static final String TAG = ProgressDialog.class.getCanonicalName() + "_TAG";

    public ProgressDialog() {
    }

    // ─── Events ───

    private void onCancelClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (listener != null) {
            // The fragment's own arguments object is passed, not a copy, and it may be null when
            // none were set.
            listener.onAction(getArguments());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Buttons are styled only when a cancel button was added, which onCreateDialog decided
        // from the arguments before onStart.
        if (cancelable)
            DialogUtils.styleDialogButtons(dialog);
    }

    // ─── UI ───

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = null;
        String text = null;

        if (getArguments() != null) {
            title = getArguments().getString("Title", null);
            text = getArguments().getString("Text", null);
            cancelable = getArguments().getBoolean("SHOW_CANCEL_BUTTON", false);

        }

        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_progress, null);

        TextView msgTitle = view.findViewById(R.id.title);
        TextView msgText = view.findViewById(R.id.messageText);

        // The small style is chosen only when there is no cancel button, no title and no text;
        // setting either text, or the cancel flag, selects BasicAlertDialog.
        boolean isSmallLayout = !cancelable;

        if (TextUtils.isEmpty(title)) {
            msgTitle.setVisibility(View.GONE);
        } else {
            msgTitle.setText(title);
            isSmallLayout = false;
        }

        if (TextUtils.isEmpty(text)) {
            msgText.setVisibility(View.GONE);
        } else {
            msgText.setText(text);
            isSmallLayout = false;
        }

        int dialogStyle = isSmallLayout ? R.style.BasicAlertDialog_SmallSize : R.style.BasicAlertDialog;
        AlertDialog.Builder builder = new StyledAlertDialog.Builder(requireContext(), dialogStyle);
        builder.setView(view);
        if (cancelable)
            builder.setNegativeButton(R.string.DialogCancel, (dialogInterface, i) -> onCancelClick(dialogInterface, i));

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }

    // ─── Logic ───

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() != null) {
            // The host activity is cast to AppCompatActivity, so this dialog expects to be shown
            // from one.
            PushMessageUi.refreshPushList((AppCompatActivity) getActivity());
        }
    }

    public void setListener(ActionCallback listener) {
        this.listener = listener;
    }
}
