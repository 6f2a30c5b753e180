/*
 * Hosts the invoice editor for both bill and act-of-acceptance documents, chosen by the
 * DocumentType extra. initForm reads the extras, sets the title, puts an InvoiceEditFragment into
 * R.id.content and wraps it in one InvoiceEditFormController. That single controller is handed out
 * as the form controller and as the dictionaries source, and its actions handler serves as the
 * dictionary modifier. Results on request 75 go to the controller's fields listener. Every back or
 * Up press goes through an exit-confirm dialog.
 */
package com.valritix.mbcphone.activities;

import app.util.ThemeUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.valritix.mbcphone.fragments.InvoiceEditFragment;
import com.valritix.mbcphone.interfaces.IDictionaryModifier;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.forms.IDocumentFormController;
import com.valritix.mbcphone.widget.forms.InvoiceEditFormController;

import app.ui2.ExitConfirmDialog;

import app.callbacks.ControllerProvider;
import app.callbacks.DictionariesPresenter;
import app.callbacks.DictionaryHost;
import listeners.FormFieldsSource;
import contracts.FormHost;
import app.interfaces.ItemChangeListener;

public class InvoiceFormActivity extends BaseFormActivity implements ControllerProvider, FormHost, DictionaryHost, DictionariesPresenter {

    private InvoiceEditFormController formController;
    private String actionId;
    private String documentType;
    private ExitConfirmDialog backHandler;

    /**
     * Only EDIT gives an edit title, and NEW or any other action gets the new-document title.
     * OutgoingInvoice selects the bill wording and every other type the act-of-acceptance wording,
     * so EDIT with ActWorkComplete shows the edit-act title.
     */
    private int getTitleResId() {
        switch (actionId) {
            case "EDIT":
                if ("OutgoingInvoice".equals(documentType)) {
                    return R.string.edit_bill;
                } else {
                    return R.string.edit_act_of_acceptance;
                }
            default:
                if ("OutgoingInvoice".equals(documentType)) {
                    return R.string.new_bill;
                } else {
                    return R.string.new_act_of_acceptance;
                }

        }
    }

    private void initForm(Bundle savedInstanceState) {

        // The intent must carry extras here. DocumentType has no default, while ActionID falls
        // back to NEW.
        Bundle arguments = getIntent().getExtras();
        documentType = arguments.getString("DocumentType");

        actionId = "NEW";
        if (arguments.containsKey("ActionID")) {
            actionId = arguments.getString("ActionID");
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ThemeUtils.tintActionBarBackIcon(this);
        // The title view is looked up inside the appbar view, not across the whole layout.
        TextView titleView = findViewById(R.id.appbar).findViewById(R.id.title);
        titleView.setText(getTitleResId());

        // On recreation the restored fragment in R.id.content is reused. A null saved state, as
        // sent from onNewIntent, always makes a new one.
        InvoiceEditFragment fragment = savedInstanceState != null
                ? (InvoiceEditFragment) getSupportFragmentManager().findFragmentById(R.id.content) : null;
        if (fragment == null) {
            fragment = new InvoiceEditFragment();

            Bundle fragmentArguments = new Bundle();
            // The fragment receives a copy of every intent extra, including DocumentType and
            // ActionID.
            fragmentArguments.putAll(arguments);
            fragment.setArguments(fragmentArguments);

            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        }

        // Built on every initForm call, even when the fragment was reused, and given the saved
        // bundle to restore from.
        formController = new InvoiceEditFormController(fragment, savedInstanceState);
    }

    @Override
    public IDocumentFormController getFormController() {
        return formController;
    }

    /**
     * Returns the controller's actions handler rather than the controller itself.
     */
    @Override
    public IDictionaryModifier getDictionaryModifier() {

        return formController.getActionsHandler();
    }

    @Override
    public void goBack() {
        super.onBackPressed();
    }

    @Override
    public FormFieldsSource getDictionariesController() {

        return formController;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 75: {

                // When the controller has no fields listener yet, drawForm runs before the changed
                // item from the result extras is passed to the listener's onChangeItem.
                if (resultCode  == Activity.RESULT_OK) {
                    if (formController.getFieldsListener() == null) {
                        formController.drawForm();
                    }

                    ((ItemChangeListener) formController.getFieldsListener()).onChangeItem(data.getExtras());
                }

                break;
            }

            default: super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {

        // Every back press asks for confirmation, whatever the action.
        backHandler.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (shouldAbortCreate()) {
            return;
        }
        setContentView(R.layout.invoice_form_activity);
        initForm(savedInstanceState);
        backHandler = new ExitConfirmDialog(this);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Re-reading the new intent with no saved state makes initForm replace both the fragment
        // and the controller.
        setIntent(intent);
        initForm(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                backHandler.show();
                return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);
        // The controller stores its state in the same bundle that initForm passes back on
        // recreation.
        formController.saveState(savedInstanceState);
    }
}
