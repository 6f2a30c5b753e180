package com.valritix.mbcphone.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.fragments.StatementDistributionEditFragment;
import com.valritix.mbcphone.fragments.StatementDistributionViewFragment;
import com.valritix.mbcphone.widget.forms.IFormController;
import com.valritix.mbcphone.widget.forms.StatementDistributionEditFormController;
import com.valritix.mbcphone.widget.forms.StatementDistributionViewFormController;
import com.valritix.mbcphone.siab.R;

import app.ui2.ExitConfirmDialog;
import app.util.ThemeUtils;

import contracts.FormHost;
import core.FormProvider;

/**
 * One statement mailing subscription: ActionID NEW or EDIT opens the edit form, VIEW the
 * read-only one. Extras: ActionID, AccountID and, but for NEW, the Document.
 */
public class StatementDistributionFormActivity extends BaseFormActivity implements FormProvider, FormHost {

    private IFormController formController;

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
        ((TextView) findViewById(R.id.title)).setText(R.string.statement_distribution_title);

        BaseFragment fragment;
        if (savedInstanceState == null) {
            fragment = isViewOnly() ? new StatementDistributionViewFragment() : new StatementDistributionEditFragment();
            fragment.setArguments(new Bundle(getIntent().getExtras()));
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commitNow();
        } else {
            fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        }
        formController = isViewOnly() ? new StatementDistributionViewFormController(fragment, savedInstanceState)
                : new StatementDistributionEditFormController(fragment, savedInstanceState);
    }

    @Override
    public IFormController getFormController() {
        return formController;
    }

    @Override
    public void goBack() {
        super.onBackPressed();
    }

    private boolean isViewOnly() {
        return "VIEW".equals(getIntent().getStringExtra("ActionID"));
    }

    /** The edit form is left only after the user confirms. */
    @Override
    public void onBackPressed() {
        if (isViewOnly()) {
            super.onBackPressed();
        } else {
            new ExitConfirmDialog(this).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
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
