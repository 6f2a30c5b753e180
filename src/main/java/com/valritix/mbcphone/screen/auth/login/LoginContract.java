/*
 * Presenter operations for the login screen beyond generic presenter and navigation ones:
 * choosing, adding and listing servers, checking credentials, toggling login, the set-PIN option
 * and the add-server dialog.
 */
package com.valritix.mbcphone.screen.auth.login;

import java.util.List;

import app.auth2.ScreenNavigator;

import mvp.Presenter;

public interface LoginContract<T> extends Presenter<T>, ScreenNavigator {

    void selectServer(String server, List<String> servers);

    void showAddServerDialog();

    void setSetPinAfterLogin(boolean setPinAfterLogin);

    boolean isCredentialsValid(String login, String password);

    void updateLoginEnabled(String login, String password);

    void loadServers();

    void addServer(String server);

    boolean containsServer(String server);
}
