/*
 * Asks the user to confirm leaving a form, with a message chosen by the type of the given context.
 * OK closes the form when the context is a FormHost, after hiding the keyboard; Cancel only
 * dismisses the dialog.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import androidx.appcompat.app.AlertDialog;

import com.valritix.mbcphone.activities.ContractorFormActivity;
import com.valritix.mbcphone.activities.CorpCardLimitsFormActivity;
import com.valritix.mbcphone.activities.StatementDistributionFormActivity;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.Keyboard;
import com.valritix.mbcphone.view.styled.StyledAlertDialog;

import app.callbacks.ControllerProvider;
import contracts.FormHost;
import contracts.GoodsFormHost;

public class ExitConfirmDialog {
    private Context context;

    public ExitConfirmDialog(Context context) {
        this.context = context;
    }

    private String getExitMessage() {
        // Checks run in order and the first match wins, so a context of several listed types gets
        // the earliest message; a context of none gets an empty message.
        Resources r = context.getResources();
        if (context instanceof ControllerProvider)
            return r.getString(R.string.exit_edit_docs_confirm_message);

        if (context instanceof GoodsFormHost)
            return r.getString(R.string.exit_edit_position_confirm_message);

        if (context instanceof CorpCardLimitsFormActivity)
            return r.getString(R.string.exit_limits_form_confirm_message);

        if (context instanceof StatementDistributionFormActivity)
            return r.getString(R.string.exit_edit_statement_distribution_confirm_message);

        if (context instanceof ContractorFormActivity)
            return r.getString(R.string.exit_edit_contractor_data_confirm_message);

        return "";
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        if (context instanceof FormHost) {
            // Assumes any FormHost context is also an Activity; the keyboard is hidden before the
            // form closes.
            Keyboard.hideKeyboard((Activity) context);
            ((FormHost)context).closeForm();
        }
    }

    public void show() {
        AlertDialog.Builder builder = new StyledAlertDialog.Builder(context, R.style.BasicAlertDialog);
        builder.setTitle(context.getResources().getString(R.string.attention_with_mark));
        builder.setMessage(getExitMessage());
        // Kept for the positive-button lambda, which forwards the click to the private handler.
        ExitConfirmDialog dialog = this;
        builder.setPositiveButton(R.string.DialogOK, (d, which) -> dialog.onExitConfirmed(d, which));
        builder.setNegativeButton(R.string.DialogCancel, null);
        builder.show();
    }
}
