package com.valritix.mbcphone.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.fragments.CorpCardLimitsFragment;
import com.valritix.mbcphone.widget.forms.CorpCardLimitsFormController;
import com.valritix.mbcphone.siab.R;

import app.callbacks.DictionariesPresenter;
import app.ui2.ExitConfirmDialog;
import app.util.ThemeUtils;

import contracts.FormHost;
import core.FormProvider;

/**
 * The limits of one corporate card (CorpCardLimitsFragment), the card coming under "CorpCard".
 * A limit edited in CorpCardLimitFormActivity comes back under request code 80.
 */
public class CorpCardLimitsFormActivity extends BaseFormActivity implements FormProvider, FormHost, DictionariesPresenter {

    private CorpCardLimitsFormController formController;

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
        ((TextView) findViewById(R.id.title)).setText(R.string.corp_card_limits);

        BaseFragment fragment;
        if (savedInstanceState == null) {
            fragment = new CorpCardLimitsFragment();
            fragment.setArguments(new Bundle(getIntent().getExtras()));
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commitNow();
        } else {
            fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        }
        formController = new CorpCardLimitsFormController(fragment, savedInstanceState);
    }

    @Override
    public CorpCardLimitsFormController getFormController() {
        return formController;
    }

    @Override
    public CorpCardLimitsFormController getDictionariesController() {
        return formController;
    }

    @Override
    public void goBack() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 80 && resultCode == RESULT_OK && data != null) {
            formController.onLimitEditingResult(data.getExtras());
        }
    }

    /** Changed limits are left only after the user confirms. */
    @Override
    public void onBackPressed() {
        if (formController.areDataChanged()) {
            new ExitConfirmDialog(this).show();
        } else {
            super.onBackPressed();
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
