/*
 * Shows an alert with a fingerprint icon, a title, a message and a single button, all driven by
 * the fragment arguments. Defaults apply when keys are absent: the touch_id title, the do_cancel
 * label and a visible icon. The button dismisses the dialog and then passes the arguments to the
 * ActionCallback given to setListener. Back and outside touch are disabled, so that button is how
 * the user closes the dialog.
 */
package com.valritix.mbcphone.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.styled.StyledAlertDialog;

import callbacks.ActionCallback;

import app.util.DialogUtils;

/**
 * Диалоговое окно отпечатка пальца.
 *
 */
public class FingerprintDialogFragment extends DialogFragment {
    public static final String TAG = FingerprintDialogFragment.class.getCanonicalName() + "_TAG";

    /**
     * Диалоговое окно.
     */
    private AlertDialog dialog;

    /**
     * Слушатель диалога.
     */
    private ActionCallback listener;

    @Override
    public void onStart() {
        super.onStart();
        // Called after super.onStart has shown the dialog, so its buttons exist to be styled.
        DialogUtils.styleDialogButtons(dialog);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        String title;
        if (getArguments().containsKey("Title")) {
            title = getArguments().getString("Title");
        } else {
            title = getString(R.string.touch_id);
        }

        String message = getArguments().getString("Text", "");
        // "BUTTON_TITLE" overrides the button label and "HIDE_ICON" hides the icon; both are
        // optional.
        String exitButtonTitle = getArguments().getString("BUTTON_TITLE", getString(R.string.do_cancel));
        boolean hideIcon = getArguments().getBoolean("HIDE_ICON", false);

        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_fingerprint, null);

        // GONE, unlike INVISIBLE, also frees the space the icon would take.
        dialogView.findViewById(R.id.ico_fingerprint).setVisibility(hideIcon ? View.GONE : View.VISIBLE);

        TextView title_tv = dialogView.findViewById(R.id.title);
        title_tv.setText(title);

        TextView message_tv = dialogView.findViewById(R.id.messageText);
        message_tv.setText(message);

        AlertDialog.Builder builder;
        builder = new StyledAlertDialog.Builder(getContext(), R.style.BasicAlertDialog);
        builder.setView(dialogView);

        builder.setNegativeButton(exitButtonTitle, this::onCancelButtonClicked);

        dialog = builder.create();

        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }

    /**
     * The dialog is dismissed before the callback runs, so the callback sees it already closing.
     */
    private void onCancelButtonClicked(final DialogInterface dialog, final int which) {

        dialog.dismiss();

        // The field is read once into a local so the null check and the call use the same
        // reference.
        ActionCallback listener = this.listener;
        if (listener != null) {
            listener.onAction(getArguments());
        }
    }

    public void setListener(final ActionCallback listener) {
        this.listener = listener;
    }
}
