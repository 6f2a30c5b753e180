package com.valritix.mbcphone.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.forms.ZHKUPaymentFormController;

import app.util.ThemeUtils;

/**
 * Form of a utility (ZhKU) payment's details. It is opened for a result from the payment order's
 * ground (extra GROUND) and, on leaving, hands back the ground built from the details.
 */
public class ZHKUPaymentFormActivity extends BaseFormActivity {

    private ZHKUPaymentFormController formController;

    @Override
    public void onBackPressed() {
        formController.onFormExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldAbortCreate()) {
            return;
        }
        setContentView(R.layout.zhku_payment_form_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ThemeUtils.tintActionBarBackIcon(this);

        formController = new ZHKUPaymentFormController(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        formController.drawForm();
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
