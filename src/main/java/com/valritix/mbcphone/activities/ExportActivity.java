package com.valritix.mbcphone.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.fragments.ExportFragment;
import com.valritix.mbcphone.widget.forms.ExportFormController;
import com.valritix.mbcphone.siab.R;

import app.util.ThemeUtils;

import contracts.FormHost;
import core.FormProvider;

/**
 * Export or download of a statement or of card operations (ExportFragment). Extras: ExportType,
 * ActionID (EXPORT, DOWNLOAD) and the list filter; they become the fragment's arguments.
 */
public class ExportActivity extends BaseFormActivity implements FormProvider, FormHost {

    private ExportFormController formController;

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
        ((TextView) findViewById(R.id.title)).setText(R.string.export_title);

        BaseFragment fragment;
        if (savedInstanceState == null) {
            fragment = new ExportFragment();
            fragment.setArguments(new Bundle(getIntent().getExtras()));
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commitNow();
        } else {
            fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        }
        formController = new ExportFormController(fragment, savedInstanceState);
    }

    @Override
    public ExportFormController getFormController() {
        return formController;
    }

    @Override
    public void goBack() {
        super.onBackPressed();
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
