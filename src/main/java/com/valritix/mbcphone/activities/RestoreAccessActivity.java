package com.valritix.mbcphone.activities;

import android.os.Bundle;

import com.valritix.mbcphone.fragments.RestoreAccessFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.forms.RestoreAccessFormController;

/**
 * Host of the forgotten-password steps (login and INN, control question, new password). The
 * sign-in screen starts it for a result: on success it returns "Login" and "Password".
 */
public class RestoreAccessActivity extends BaseFormActivity {

    private RestoreAccessFormController formController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldAbortCreate()) {
            return;
        }
        setTitle(R.string.access_recovery);

        RestoreAccessFragment fragment = new RestoreAccessFragment();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        formController = new RestoreAccessFormController(fragment, savedInstanceState);
    }

    /**
     * The fragment's view exists from here on; draw() does nothing before it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (formController != null) {
            formController.draw();
        }
    }
}
