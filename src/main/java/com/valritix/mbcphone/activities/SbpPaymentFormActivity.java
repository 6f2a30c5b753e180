package com.valritix.mbcphone.activities;

import app.util.ThemeUtils;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.fragments.SbpPaymentDetailsFragment;
import com.valritix.mbcphone.fragments.SbpPaymentEditFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.forms.IDocumentFormController;

import app.callbacks.ControllerProvider;

/**
 * Form host for an SBP payment or refund (DocumentType "SystemFastPay" or "SystemFastPayBack").
 * The first step is the edit form; once the receiver is checked, the edit controller calls
 * showStep("STEP_PAM_RESULT", args) and the details step takes its place.
 */
public class SbpPaymentFormActivity extends BaseFormActivity implements ControllerProvider {

    private BaseFragment step;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldAbortCreate()) {
            return;
        }
        setContentView(R.layout.sbp_payment_form_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ThemeUtils.tintActionBarBackIcon(this);
        TextView titleView = findViewById(R.id.title);
        titleView.setText(R.string.new_sbp_payment_title);

        step = savedInstanceState != null
                ? (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content)
                : null;
        if (step == null) {
            Bundle args = new Bundle();
            args.putString("ActionID", "NEW");
            if (getIntent().getExtras() != null) {
                args.putAll(getIntent().getExtras());
            }
            showStep(null, args);
        }
    }

    /**
     * "STEP_PAM_RESULT" shows the payment details; any other step shows the edit form.
     */
    public void showStep(String stepName, Bundle args) {
        step = "STEP_PAM_RESULT".equals(stepName) ? new SbpPaymentDetailsFragment() : new SbpPaymentEditFragment();
        step.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, step).commitNow();
    }

    @Override
    public IDocumentFormController getFormController() {
        return step instanceof SbpPaymentDetailsFragment
                ? ((SbpPaymentDetailsFragment) step).getFormController()
                : ((SbpPaymentEditFragment) step).getFormController();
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
