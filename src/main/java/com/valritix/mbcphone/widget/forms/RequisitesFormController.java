/*
 * Drives a screen that shows bank requisites for one account of the foreground client profile. The
 * constructor finds the account by the fragment's AccountID argument and creates a
 * RequisitesViewFormBuilder with itself as long-click listener. drawForm builds the list into the
 * fragment's root view, and shareRequisites and long clicks then reuse the pairs the builder
 * produced. Sharing sends them all as plain text; a long click copies one value to the clipboard.
 */
package com.valritix.mbcphone.widget.forms;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.widget.Toast;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Customer;

import listeners.FieldsListener;
import callbacks.FormController;

public class RequisitesFormController implements FormController, RequisitesViewFormBuilder.OnItemLongClickListener {

    private static final char COLON = ':';

    private BaseFragment context;
    private RequisitesViewFormBuilder formBuilder;
    private ClientProfile bankData;
    private Account account;

    public RequisitesFormController(BaseFragment context, Bundle params) {

        this.context = context;

        bankData =  MBSClient.getInstance().getForegroundState().getClientProfile();
        // A missing AccountID argument is looked up as -1.
        account = bankData.getAccountById(context.getArguments().getInt("AccountID", -1));

        formBuilder = new RequisitesViewFormBuilder(this);
    }

    @Override
    public void drawForm() {

        // Builds only once: a form view already set means the list exists, so later calls do
        // nothing.
        if (formBuilder.getFormView() == null) {

            formBuilder.setFormView(context.getRootView());
            formBuilder.buildForm(bankData, account);
        }
    }

    @Override
    public FieldsListener getFieldsListener() {
        return null;
    }

    @Override
    public void saveState(Bundle outState) {
    }

    /**
     * Needs drawForm to have run, as it reads the builder's items. Text: heading, short name and
     * colon, a blank line, then for each pair its label and colon, the value on the next line, and
     * a blank line.
     */
    public void shareRequisites() {

        Customer customer = bankData.getCustomer(account.getCustomerName());

        StringBuilder builder = new StringBuilder(context.getString(R.string.requisites));
        builder.append(" ").append(customer.getNameShort()).append(COLON).append(System.lineSeparator());

        builder.append(System.lineSeparator());
        for (Pair<String, String> pair: formBuilder.getRequisitesItems()) {
            builder.append(pair.first).append(COLON).append(System.lineSeparator()).
                    append(pair.second).append(System.lineSeparator()).append(System.lineSeparator());
        }

        Intent intentShare = new Intent();
        intentShare.setAction(Intent.ACTION_SEND);
        intentShare.putExtra(Intent.EXTRA_TEXT, builder.toString());
        intentShare.setType("text/plain");      // Отправка только текста
        context.startActivity(intentShare);
    }

    @Override
    public void onRequisitesItemLongClick(Pair<String, String> requisite) {
        // Skipped when the fragment has no activity.
        if(context.getActivity() != null) {
            ClipboardManager  clipboard = (ClipboardManager)context.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null)
                return;
            // The copied value is used as both clip label and text; the toast shows it right after
            // the copied string.
            clipboard.setPrimaryClip(ClipData.newPlainText(requisite.second, requisite.second));
            Toast.makeText(context.getActivity(), context.getString(R.string.copied) + requisite.second, Toast.LENGTH_SHORT).show();
        }
    }
}
