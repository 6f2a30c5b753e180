package com.valritix.mbcphone.activities;

import app.util.ThemeUtils;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.fragments.CreateQrCodePetitionEditFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.forms.CreateQRCodePetitionEditFormController;
import com.valritix.mbcphone.widget.forms.IDocumentFormController;

import app.callbacks.ControllerProvider;
import app.callbacks.DictionariesPresenter;
import listeners.DictionariesLoadListener;

/**
 * Form host for an application to create an SBP QR code (ActionID NEW with TYPE, or EDIT with the
 * document). The extras go to the edit fragment, whose controller does the work.
 */
public class CreateQRCodePetitionFormActivity extends BaseFormActivity implements ControllerProvider, DictionariesPresenter {

    private IDocumentFormController formController;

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
        titleView.setText(R.string.applicationForCreationQRFullTitle);

        BaseFragment fragment = savedInstanceState != null
                ? (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content) : null;
        if (fragment == null) {
            Bundle fragmentArgs = new Bundle();
            fragmentArgs.putString("ActionID", "NEW");
            if (getIntent().getExtras() != null) {
                fragmentArgs.putAll(getIntent().getExtras());
            }
            fragment = new CreateQrCodePetitionEditFragment();
            fragment.setArguments(fragmentArgs);
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        }
        formController = new CreateQRCodePetitionEditFormController(fragment, savedInstanceState);
    }

    @Override
    public IDocumentFormController getFormController() {
        return formController;
    }

    /** The edit form's controller waits for the sale points dictionary (DictionariesLoadTask). */
    @Override
    public DictionariesLoadListener getDictionariesController() {
        return (DictionariesLoadListener) formController;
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
