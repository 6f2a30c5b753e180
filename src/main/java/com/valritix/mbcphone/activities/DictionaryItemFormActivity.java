package com.valritix.mbcphone.activities;

import app.util.ThemeUtils;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.DictItemEditFragment;
import com.valritix.mbcphone.interfaces.IDictionaryModifier;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.forms.DictionaryItemFormController;

import app.callbacks.DictionaryHost;

import callbacks.FormController;
import core.FormProvider;

/**
 * Adds or edits one record of a local dictionary (DictionaryName extra; DictionaryItemData holds
 * the record being edited). A saved record closes the form with RESULT_OK.
 */
public class DictionaryItemFormActivity extends BaseFormActivity implements FormProvider, DictionaryHost {

    private DictionaryItemFormController formController;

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
        String dictionaryName = getIntent().getStringExtra("DictionaryName");
        TextView titleView = findViewById(R.id.appbar).findViewById(R.id.title);
        titleView.setText(MBSClient.getInstance().getForegroundState().getDictionary(dictionaryName).getTitle());

        DictItemEditFragment fragment;
        if (savedInstanceState == null) {
            fragment = new DictItemEditFragment();
            fragment.setArguments(new Bundle(getIntent().getExtras()));
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commitNow();
        } else {
            fragment = (DictItemEditFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        }
        formController = new DictionaryItemFormController(fragment, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragment's view exists from here on, and the form is drawn into it.
        formController.drawForm();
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
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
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
