package com.valritix.mbcphone.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.fragments.CorpCardPetitionEditFragment;
import com.valritix.mbcphone.widget.forms.CorpCardPetitionEditFormController;
import com.valritix.mbcphone.siab.R;

import app.ui2.ExitConfirmDialog;
import app.util.ThemeUtils;

import app.callbacks.ControllerProvider;

import contracts.FormHost;

/**
 * A request about a corporate card: block, unblock, reissue or use abroad
 * (CorpCardPetitionEditFragment). Extras: CorpCard, DocumentType and CORP_CARD_SERVICE_ACTION.
 */
public class CorpCardPetitionFormActivity extends BaseFormActivity implements ControllerProvider, FormHost {

    private CorpCardPetitionEditFormController formController;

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
        ((TextView) findViewById(R.id.title)).setText(R.string.corp_card_petition);

        BaseFragment fragment;
        if (savedInstanceState == null) {
            fragment = new CorpCardPetitionEditFragment();
            fragment.setArguments(new Bundle(getIntent().getExtras()));
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commitNow();
        } else {
            fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        }
        formController = new CorpCardPetitionEditFormController(fragment, savedInstanceState);
    }

    @Override
    public CorpCardPetitionEditFormController getFormController() {
        return formController;
    }

    @Override
    public void goBack() {
        super.onBackPressed();
    }

    /** The request is left only after the user confirms. */
    @Override
    public void onBackPressed() {
        new ExitConfirmDialog(this).show();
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
