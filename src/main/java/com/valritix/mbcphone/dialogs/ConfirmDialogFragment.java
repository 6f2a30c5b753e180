/*
 * Shows a two-button alert whose title, message and button labels come from the fragment
 * arguments, with resource strings as defaults for the title and labels. Both buttons share one
 * handler, which passes the original arguments, and whether the positive button was pressed, to
 * the listener given to setListener. Back and outside touch cannot cancel the dialog, so a button
 * closes it. On every dismissal the host activity's push list is refreshed.
 */
package com.valritix.mbcphone.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.styled.StyledAlertDialog;

import listeners.ConfirmDialogResultListener;

import app.util.DialogUtils;
import app.util.PushMessageUi;

/**
 * Диалоговое окно подтверждения.
 *
 */
public class ConfirmDialogFragment extends DialogFragment {

     public static final String TAG = ConfirmDialogFragment.class.getCanonicalName() + "_TAG";

    /**
     * Диалоговое окно.
     */
    private AlertDialog dialog;

    /**
     * Слушатель диалога.
     */
    private ConfirmDialogResultListener listener;

    /**
     * Only BUTTON_POSITIVE yields true; the negative button yields false. The arguments are
     * returned so the caller can tell which request this answer belongs to.
     */
    private void onConfirmButtonClicked(final DialogInterface dialog, final int which) {
        if (listener != null) {
            listener.onConfirmDialogResult(getArguments(), which == DialogInterface.BUTTON_POSITIVE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called after super.onStart has shown the dialog, when its buttons exist and can be
        // styled.
        DialogUtils.styleDialogButtons(dialog);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Requires non-null arguments. A present "Title" key wins over the default even if its
        // value is null; a missing "Text" becomes an empty message.
        String title = getArguments().containsKey("Title") ?
                getArguments().getString("Title") : getString(R.string.attention_with_mark);
        String message = getArguments().getString("Text", "");

        // Inflated without a parent because the builder takes ownership of the view.
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_alert, null);

        TextView message_tv = dialogView.findViewById(R.id.messageText);
        message_tv.setText(message);

        AlertDialog.Builder builder ;
        builder = new StyledAlertDialog.Builder(getContext(), R.style.BasicAlertDialog);
        builder.setTitle(title);
        builder.setView(dialogView);

        final DialogInterface.OnClickListener clickListener = this::onConfirmButtonClicked;

        String labelButtonPositive;
        String labelButtonNegative;
        // The default labels are the yes and no strings, read through the builder's themed
        // context.
        labelButtonPositive = getArguments().getString("labelButtonPositive",
                builder.getContext().getString(R.string.yes));
        labelButtonNegative = getArguments().getString("labelButtonNegative",
                builder.getContext().getString(R.string.no));

        builder.setPositiveButton(labelButtonPositive,
                clickListener);
        builder.setNegativeButton(labelButtonNegative,
                clickListener);

        dialog = builder.create();

        dialog.setCanceledOnTouchOutside(false);
        // Both calls are needed: the first blocks outside touch on the dialog, and the
        // fragment-level flag blocks back-press cancelling.
        setCancelable(false);
        return dialog;
    }

    public void setListener(final ConfirmDialogResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // Skipped when getActivity() is null. Otherwise it must be an AppCompatActivity, or the cast
        // throws.
        if (getActivity() != null) {
            PushMessageUi.refreshPushList((AppCompatActivity)getActivity());
        }
    }
}
