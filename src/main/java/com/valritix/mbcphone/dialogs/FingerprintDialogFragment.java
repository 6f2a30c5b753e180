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

import listeners.ActionCallback;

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
    public void Y2() {
        super.Y2();
        DialogUtils.styleDialogButtons(dialog);
    }

    @Override
    public Dialog l4(final Bundle savedInstanceState) {

        String title;
        if (C1().containsKey("Title")) {
            title = C1().getString("Title");
        } else {
            title = c2(R.string.touch_id);
        }

        String message = C1().getString("Text", "");
        // Without BUTTON_TITLE the only button reads do_cancel. The icon is shown unless HIDE_ICON
        // is true.
        String exitButtonTitle = C1().getString("BUTTON_TITLE", c2(R.string.do_cancel));
        boolean hideIcon = C1().getBoolean("HIDE_ICON", false);

        View dialogView = LayoutInflater.from(E1()).inflate(R.layout.dialog_fingerprint, null);

        View iconView = dialogView.findViewById(R.id.ico_fingerprint);
        iconView.setVisibility(hideIcon ? View.GONE : View.VISIBLE);

        TextView title_tv = (TextView)dialogView.findViewById(butterknife.R.id.title);
        title_tv.setText(title);

        TextView message_tv = (TextView)dialogView.findViewById(R.id.messageText);
        message_tv.setText(message);

        AlertDialog.Builder builder;
        builder = new StyledAlertDialog.Builder(E1(), R.style.BasicAlertDialog);
        builder.r(dialogView);

        // The dialog has only this one button. It reports cancellation to the listener.
        builder.j(exitButtonTitle, this::onCancelButtonClicked);

        dialog = builder.a();

        // Outside touches do not close the dialog, leaving the button as the visible way out.
        dialog.setCanceledOnTouchOutside(false);
        p4(false);
        return dialog;
    }

    private void onCancelButtonClicked(final DialogInterface dialog, final int which) {

        // Dismisses first, then notifies. The local copy keeps the null check and the call on the
        // same listener even if it is replaced meanwhile.
        dialog.dismiss();

        ActionCallback listener = this.listener;
        if (listener != null) {
            listener.onDialogCancel(C1());
        }
    }

    public void setListener(final ActionCallback listener) {
        this.listener = listener;
    }
}
