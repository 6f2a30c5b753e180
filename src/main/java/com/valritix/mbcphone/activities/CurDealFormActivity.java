package com.valritix.mbcphone.activities;

import app.util.ThemeUtils;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.fragments.CurDealViewFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.forms.CurDealViewFormController;
import com.valritix.mbcphone.widget.forms.IFormController;

import core.FormProvider;

/**
 * Read-only card of a currency deal of a currency transfer ("Document" the deal, "DOCUMENT_ID" the
 * transfer, "Title" the row label). The extras go to the view fragment, whose controller draws it.
 */
public class CurDealFormActivity extends BaseFormActivity implements FormProvider {

    private CurDealViewFormController formController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldAbortCreate()) {
            return;
        }
        setContentView(R.layout.cur_deal_form_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ThemeUtils.tintActionBarBackIcon(this);
        TextView titleView = findViewById(R.id.title);
        titleView.setText(getIntent().getStringExtra("Title"));

        BaseFragment fragment = savedInstanceState != null
                ? (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content) : null;
        if (fragment == null) {
            fragment = new CurDealViewFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commitNow();
        }
        formController = new CurDealViewFormController(fragment, savedInstanceState);
    }

    @Override
    public IFormController getFormController() {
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
