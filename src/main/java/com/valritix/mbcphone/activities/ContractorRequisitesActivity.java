package com.valritix.mbcphone.activities;

import app.util.ThemeUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.valritix.mbcphone.fragments.ContractorRequisitesFragment;
import com.valritix.mbcphone.siab.R;

/**
 * Shows the payment requisites of one counterparty (CONTRACTORS_GROUP extra). When requisites were
 * added, changed or deleted, the counterparty list is told through RESULT_OK.
 */
public class ContractorRequisitesActivity extends BaseActivity {

    private ContractorRequisitesFragment fragment;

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
        titleView.setText(R.string.payment_requisites);

        if (savedInstanceState == null) {
            fragment = new ContractorRequisitesFragment();
            fragment.setArguments(new Bundle(getIntent().getExtras()));
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        } else {
            fragment = (ContractorRequisitesFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        }
    }

    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.isRequisitesChanged()) {
            setResult(Activity.RESULT_OK, new Intent());
        }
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
}
