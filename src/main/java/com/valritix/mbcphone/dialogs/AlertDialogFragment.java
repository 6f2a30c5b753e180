/*
 * Shows a modal alert with a single OK button, taking its title and message from the fragment
 * arguments. Tapping OK dismisses the dialog and hands the same arguments bundle to an optional
 * listener. Every dismissal then asks PushMessageUi to refresh the push list of the host activity.
 */
package com.valritix.mbcphone.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import callbacks.ActionCallback;
import app.util.DialogUtils;
import app.util.PushMessageUi;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.styled.StyledAlertDialog;

public class AlertDialogFragment extends DialogFragment {

    public final static String TAG = AlertDialogFragment.class.getCanonicalName() + "_TAG";

    private AlertDialog dialog;
    /**
     * Optional; when it was never set, OK only dismisses the dialog.
     */
    private ActionCallback dismissListener;

    private void onOkClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (dismissListener != null) {
            dismissListener.onAction(requireArguments());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Buttons are styled here because AlertDialog creates its buttons only once the dialog is
        // shown.
        DialogUtils.styleDialogButtons(dialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A missing "Title" key falls back to the attention string, but a key present with a null
        // value gives a null title.
        String title = requireArguments().containsKey("Title") ?
                requireArguments().getString("Title") :
                getString(R.string.attention_with_mark);
        String text = requireArguments().getString("Text", "");

        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_alert, null);
        TextView messageText = view.findViewById(R.id.messageText);
        messageText.setText(text);

        AlertDialog.Builder builder =
                new StyledAlertDialog.Builder(requireContext(), R.style.BasicAlertDialog);
        builder.setTitle(title);
        builder.setView(view);
        builder.setPositiveButton(R.string.DialogOK, this::onOkClicked);

        dialog = builder.create();
        // Together with setCancelable(false) this blocks both outside taps and the back key, so OK
        // is the only way to close the alert.
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() != null) {
            // The cast requires the host activity to be an AppCompatActivity.
            PushMessageUi.refreshPushList((AppCompatActivity) getActivity());
        }
    }

    public void setDismissListener(ActionCallback dismissListener) {
        this.dismissListener = dismissListener;
    }
}
