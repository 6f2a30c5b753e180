package com.valritix.mbcphone.activities;

import app.util.ThemeUtils;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.fragments.CancellationRequestEditFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.forms.CancellationRequestEditFormController;
import com.valritix.mbcphone.widget.forms.IDocumentFormController;

import app.callbacks.ControllerProvider;

/**
 * Form host for a cancellation request (ActionID NEW with the "CancelDocument" to revoke, or EDIT
 * with its BankRecordID). The extras go to the edit fragment, whose controller does the work.
 */
public class CancellationRequestFormActivity extends BaseFormActivity implements ControllerProvider {

    private IDocumentFormController formController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldAbortCreate()) {
            return;
        }
        setContentView(R.layout.cancellation_request_form_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ThemeUtils.tintActionBarBackIcon(this);
        TextView titleView = findViewById(R.id.title);
        titleView.setText(R.string.cancellation_request_title);

        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putString("ActionID", "NEW");
        if (getIntent().getExtras() != null) {
            fragmentArgs.putAll(getIntent().getExtras());
        }
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment == null) {
            fragment = new CancellationRequestEditFragment();
            fragment.setArguments(fragmentArgs);
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        }
        formController = new CancellationRequestEditFormController(fragment, savedInstanceState);
    }

    @Override
    public IDocumentFormController getFormController() {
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        formController.saveState(outState);
    }
}
