package com.valritix.mbcphone.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.fragments.PaymentOrderEditFragment;
import com.valritix.mbcphone.fragments.PhotoPaymentFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.forms.IDocumentFormController;
import com.valritix.mbcphone.widget.forms.PaymentEditFormController;
import com.valritix.mbcphone.widget.forms.PaymentFieldsListener;
import com.valritix.mbcphone.widget.forms.PhotoPaymentViewFormController;

import app.callbacks.ControllerProvider;
import app.callbacks.DictionariesPresenter;
import app.callbacks.DictionaryHost;
import app.callbacks.TrafficLightHost;
import com.valritix.mbcphone.interfaces.IDictionaryModifier;
import com.valritix.mbcphone.interfaces.ITrafficLightManager;
import listeners.DictionariesLoadListener;
import app.util.ThemeUtils;

/**
 * Form host for a ruble payment order. PaymentType 4 opens the photo payment (recognition of a
 * receipt); any other type opens the edit form of that type. The intent extras go on to the
 * fragment's arguments, where the controllers read ActionID, PaymentType, BankRecordID and the
 * rest.
 */
public class PaymentFormActivity extends BaseFormActivity implements ControllerProvider, DictionariesPresenter,
        DictionaryHost, TrafficLightHost {

    private IDocumentFormController formController;
    private boolean photoPayment;

    private void initForm(Bundle savedInstanceState) {
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        if (!args.containsKey("ActionID")) {
            args.putString("ActionID", "NEW");
        }
        photoPayment = args.getInt("PaymentType") == 4;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ThemeUtils.tintActionBarBackIcon(this);

        BaseFragment fragment = savedInstanceState != null
                ? (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content) : null;
        if (fragment == null) {
            fragment = photoPayment ? new PhotoPaymentFragment() : new PaymentOrderEditFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        }
        // The controllers read the fragment's arguments in their constructors.
        if (photoPayment) {
            formController = new PhotoPaymentViewFormController(fragment, savedInstanceState);
        } else {
            formController = new PaymentEditFormController(fragment, savedInstanceState);
        }
    }

    @Override
    public IDocumentFormController getFormController() {
        return formController;
    }

    /** The edit form's controller waits for the form's dictionaries (DictionariesLoadTask). */
    @Override
    public DictionariesLoadListener getDictionariesController() {
        return (DictionariesLoadListener) formController;
    }

    /** Saving the receiver as a counterparty reports to the edit form's actions handler (SaveDictionaryTask). */
    @Override
    public IDictionaryModifier getDictionaryModifier() {
        return ((PaymentEditFormController) formController).getActionsHandler();
    }

    /** The receiver check (traffic light) reports to the edit form's controller (RemoteCorrespTask). */
    @Override
    public ITrafficLightManager getTrafficLightManager() {
        return (ITrafficLightManager) formController;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 90 is the utility (ZhKU) payment form, which hands back the ground it built.
        if (requestCode == 90) {
            if (resultCode == RESULT_OK && data != null) {
                ((PaymentFieldsListener) ((PaymentEditFormController) formController).getFieldsListener())
                        .onZHKUInputResult(data.getExtras());
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (photoPayment) {
            ((PhotoPaymentViewFormController) formController).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldAbortCreate()) {
            return;
        }
        setContentView(R.layout.payment_form_activity);
        initForm(savedInstanceState);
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
