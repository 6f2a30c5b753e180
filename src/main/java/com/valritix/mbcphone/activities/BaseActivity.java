package com.valritix.mbcphone.activities;

import androidx.appcompat.app.AppCompatActivity;

import callbacks.ActivityStateHolder;

/**
 * Base of the app's activities. MBSClient, as the activity is created, tells it whether the user
 * has to sign in again; if so it has already started the sign-in screen and finished this one, so
 * subclasses leave onCreate early (shouldAbortCreate) and fragments skip their setup.
 */
public class BaseActivity extends AppCompatActivity implements ActivityStateHolder {

    private boolean authRequired;

    @Override
    public void setAuthRequired(boolean authRequired) {
        this.authRequired = authRequired;
    }

    protected boolean shouldAbortCreate() {
        return authRequired;
    }

    @Override
    public boolean isStateLost() {
        return authRequired;
    }

    @Override
    public boolean isRestarting() {
        return authRequired;
    }

    @Override
    public boolean isRestoring() {
        return authRequired;
    }

    @Override
    public boolean isRestored() {
        return authRequired;
    }

    @Override
    public boolean isInvalidState() {
        return authRequired;
    }

    @Override
    public boolean isStopped() {
        return authRequired;
    }

    @Override
    public boolean isStateSaved() {
        return authRequired;
    }

    @Override
    public boolean shouldSkipSetup() {
        return authRequired;
    }

    @Override
    public boolean checkRestartRequired() {
        return authRequired;
    }

    @Override
    public boolean isExcludedFromActions() {
        return authRequired;
    }
}
