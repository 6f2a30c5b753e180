/*
 * View side of the login screen; LoginPresenter calls it directly inside attachView and otherwise
 * from runnables posted to the main looper.
 */
package com.valritix.mbcphone.screen.auth.login;

import java.util.List;

/**
 * This interface define operations (update view) required to display login form. All handler-management
 * here {@link LoginPresenter}
 */
public interface LoginView {

    /**
     * restoreAccess is the flag cached from feature settings at attach time.
     */
    void openRecovery(boolean restoreAccess);

    void setDemoVisible(boolean visible);

    /**
     * Takes the restore-access flag rather than text; the implementation picks the wording.
     */
    void setRemindLoginText(boolean restoreAccess);

    void hideSetPinCheckbox();

    void setLoginButtonEnabled(boolean enabled);

    void openAbout();

    void openAtmsOffices();

    void showAddServerDialog();

    void openChat();

    void openUrl(String url);

    void openRates();

    /**
     * selected is the stored selected server, which may not be in list.
     */
    void showServerList(List<String> list, String selected);

    void setPcQrScanVisible(boolean visible);

    void setChatVisible(boolean visible);

    void openPcQrScan();

    void setSetPinChecked(boolean checked);

    void resetAndReload();

    void setServerDebugVisible(boolean visible);

    void showSetPinCheckbox();

    void setRemindLoginVisible(boolean visible);
}
