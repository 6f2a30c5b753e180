package com.valritix.mbcphone.activities;

import app.ui.ConversationFormController;
import app.util.ThemeUtils;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.valritix.mbcphone.fragments.ConversationFormFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.forms.IFormController;

import core.FormProvider;

/**
 * Host of a document's conversation with the bank (extras BankRecordID and DocumentType); the
 * fragment has the form drawn once its view exists.
 */
public class ConversationFormActivity extends BaseFormActivity implements FormProvider {

    private ConversationFormController formController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldAbortCreate()) {
            return;
        }
        setContentView(R.layout.free_document_form_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ThemeUtils.tintActionBarBackIcon(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.conversation_title);

        ConversationFormFragment fragment = new ConversationFormFragment();
        Bundle args = new Bundle();
        if (getIntent().getExtras() != null) {
            args.putAll(getIntent().getExtras());
        }
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        formController = new ConversationFormController(fragment, savedInstanceState);
    }

    @Override
    public IFormController getFormController() {
        return formController;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
