/*
 * Hosts the free-document form. It reads the document type and the action from the launching
 * intent, sets the toolbar title from them, and places either an edit fragment or a view fragment
 * in R.id.content. A matching form controller is built around that fragment. That controller is
 * the shared state here: getFormController hands it out, it receives picked files, and it writes
 * its state when the activity saves. initForm runs from onCreate and again from onNewIntent, so
 * each new intent rebuilds the title, the fragment and the controller. Back and Up open an
 * exit-confirm dialog for EDIT and NEW, and leave directly for any other action.
 */
package com.valritix.mbcphone.activities;

import app.util.ThemeUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.fragments.FreeDocumentEditFragment;
import com.valritix.mbcphone.fragments.FreeDocumentViewFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.forms.FreeDocumentEditFormController;
import com.valritix.mbcphone.widget.forms.FreeDocumentViewFormController;
import com.valritix.mbcphone.widget.forms.IDocumentFormController;

import app.ui2.ExitConfirmDialog;

import app.callbacks.ControllerProvider;
import contracts.FormHost;

public class FreeDocumentFormActivity extends BaseFormActivity implements ControllerProvider, FormHost {

    /**
     * Holds either the edit controller or the view controller, chosen in initForm by actionId and
     * replaced each time initForm runs.
     */
    private IDocumentFormController formController;
    /**
     * Read from the "ActionID" extra, with "NEW" when it is absent. It decides the fragment, the
     * title, the controller type and how back behaves.
     */
    private String actionId;
    private String docType;
    private ExitConfirmDialog backHandler;

    /**
     * EDIT, REPLY and NEW share the edit fragment and VIEW gets the view fragment. Any other value
     * yields null.
     */
    private BaseFragment createFormFragment() {

        BaseFragment formFragment = null;

            switch (actionId) {
                case "EDIT":
                case "REPLY":
                case "NEW":
                    formFragment = new FreeDocumentEditFragment();
                    break;

                case "VIEW":
                    formFragment = new FreeDocumentViewFragment();
                    break;
                default:
                    formFragment = null;
            }


        return formFragment;
    }

    /**
     * Only FreeDocToBank tells viewing apart from writing, and every other docType gets the
     * from-bank title whatever the action. For example, FreeDocToBank with REPLY gives the write
     * title.
     */
    private int getTitleResId() {
        switch (docType) {
            case "FreeDocToBank":
            {
                if ("VIEW".equals(actionId)) {
                    return R.string.free_document_to_bank_title;
                } else {
                    return R.string.write_free_document_to_bank_title;
                }
            }

            default:
                return R.string.free_document_from_bank_title;
        }
    }

    private void initForm(Bundle savedInstanceState) {

        Intent intent = getIntent();
        Bundle args = intent.getExtras();
        // The defaults hold when the intent has no extras or lacks the key. A key that is present
        // with a null value still overwrites the default.
        docType = "FreeDocToBank";
        if (args != null && args.containsKey("FreeDocType")) {
            docType = args.getString("FreeDocType");
        }
        actionId = "NEW";
        if (args != null && args.containsKey("ActionID")) {
            actionId = args.getString("ActionID");
        }


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ThemeUtils.tintActionBarBackIcon(this);
        TextView titleView = findViewById(R.id.title);
        titleView.setText(getTitleResId());

        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putString("ActionID", actionId);
        fragmentArgs.putString("FreeDocType", docType);

        // All intent extras are also passed on to the fragment. For ActionID and FreeDocType they
        // carry the same values put above, since actionId and docType were read from them.
        if (args != null) {
            fragmentArgs.putAll(args);
        }

        // After recreation the fragment manager has already restored the fragment in R.id.content,
        // so it is reused rather than a second one being added. The controller is still built anew
        // and given savedInstanceState so it can restore its own state.
        BaseFragment fragment = savedInstanceState != null
                ? (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content) : null;
        if (fragment == null) {
            fragment = createFormFragment();
            fragment.setArguments(fragmentArgs);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            fragmentTransaction.replace(R.id.content, fragment).commit();
        }
        // The controller type follows actionId alone. Only VIEW gets the view controller, so REPLY
        // gets the edit controller.
        if("VIEW".equals(actionId)) {
            formController = new FreeDocumentViewFormController(fragment, savedInstanceState);
        } else {
            formController = new FreeDocumentEditFormController(fragment, savedInstanceState);
        }
    }

    @Override
    public IDocumentFormController getFormController() {
        return formController;
    }

    /**
     * Runs the inherited back handling directly, skipping the confirm check in the override below.
     * A caller that has already confirmed the exit does not open the dialog again.
     */
    @Override
    public void goBack() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request 115 returns a picked file. Its Uri is passed to the controller as the edit
            // controller, which is the type initForm builds for every action except VIEW.
            case 115: {
                if (resultCode == Activity.RESULT_OK) {
                    ((FreeDocumentEditFormController) formController).onFilePicked(data.getData());
                }
                break;
            }
            default: super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {

        // Only EDIT and NEW ask before leaving, so VIEW and REPLY go straight back.
        if (actionId.equals("EDIT") || actionId.equals("NEW")) {
            backHandler.show();
        } else {
            goBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // When the base class reports that creation should stop, no layout or form setup runs.
        if (shouldAbortCreate()) {
            return;
        }
        setContentView(R.layout.free_document_form_activity);

        initForm(savedInstanceState);
        // The dialog is created once per onCreate. initForm runs again on a new intent but does
        // not replace the dialog.
        backHandler = new ExitConfirmDialog(this);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Storing the new intent makes initForm read its extras. Passing null makes initForm
        // create a fresh fragment and replace the current one.
        setIntent(intent);
        initForm(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up follows the same confirm rule as the back key.
                if (actionId.equals("EDIT") || actionId.equals("NEW")) {
                    backHandler.show();
                } else {
                    goBack();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The controller writes its own state into the bundle, and initForm hands that bundle back
        // to the new controller on recreation.
        formController.saveState(savedInstanceState);
    }
}
