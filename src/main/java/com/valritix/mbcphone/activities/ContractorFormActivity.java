package com.valritix.mbcphone.activities;

import app.util.ThemeUtils;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.valritix.mbcphone.fragments.ContractorEditFragment;
import com.valritix.mbcphone.interfaces.IDictionaryModifier;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.forms.ContractorEditFormController;

import app.callbacks.DictionaryHost;
import app.ui2.ExitConfirmDialog;

import callbacks.FormController;
import contracts.FormHost;
import core.FormProvider;

/**
 * Adds or edits a counterparty. Extras: ActionID (NEW, EDIT), TYPE (TYPE_FULL, TYPE_REQUISITES,
 * TYPE_COMMON_FIELDS), CONTRACTORS_GROUP and BankRecordID. The saved group comes back as
 * RESULT_OK extras.
 */
public class ContractorFormActivity extends BaseFormActivity implements FormProvider, DictionaryHost, FormHost {

    private ContractorEditFormController formController;
    private ExitConfirmDialog backHandler;

    private int getTitleResId() {
        Bundle arguments = getIntent().getExtras();
        String actionId = arguments.getString("ActionID", "NEW");
        switch (arguments.getString("TYPE", "TYPE_FULL")) {
            case "TYPE_REQUISITES":
                return "EDIT".equals(actionId) ? R.string.payment_requisites : R.string.add_requisites;
            case "TYPE_COMMON_FIELDS":
                return R.string.action_edit;
            default:
                return R.string.add_contractor;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldAbortCreate()) {
            return;
        }
        setContentView(R.layout.dictionary_form_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ThemeUtils.tintActionBarBackIcon(this);
        TextView titleView = findViewById(R.id.appbar).findViewById(R.id.title);
        titleView.setText(getTitleResId());

        ContractorEditFragment fragment;
        if (savedInstanceState == null) {
            fragment = new ContractorEditFragment();
            fragment.setArguments(new Bundle(getIntent().getExtras()));
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commitNow();
        } else {
            fragment = (ContractorEditFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        }
        formController = new ContractorEditFormController(fragment, savedInstanceState);
        backHandler = new ExitConfirmDialog(this);
    }

    @Override
    public FormController getForm() {
        return formController;
    }

    @Override
    public FormController getFormController() {
        return formController;
    }

    @Override
    public IDictionaryModifier getDictionaryModifier() {
        return formController;
    }

    @Override
    public void goBack() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        backHandler.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backHandler.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        formController.saveState(savedInstanceState);
    }
}
