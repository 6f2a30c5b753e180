package com.valritix.mbcphone.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.forms.CorpCardLimitFormController;

import app.util.ThemeUtils;

import core.FormProvider;

/**
 * One limit of a corporate card, new or edited (DATA, and Position for an edit); the limit goes
 * back to CorpCardLimitsFormActivity as the result.
 */
public class CorpCardLimitFormActivity extends BaseFormActivity implements FormProvider {

    private CorpCardLimitFormController formController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldAbortCreate()) {
            return;
        }
        setContentView(R.layout.corp_card_limit_form_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ThemeUtils.tintActionBarBackIcon(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.corp_card_limits);
        formController = new CorpCardLimitFormController(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        formController.drawForm();
    }

    @Override
    public CorpCardLimitFormController getFormController() {
        return formController;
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
