/*
 * Presenter factory that gets its SignInPresenter by injection: create builds a sign-in component
 * with a new SignInModule, injects this holder and returns the injected state field.
 */
package app.auth2;

import mvp.PresenterFactory;

import com.valritix.mbcphone.application.MBSClient;

import signin.SignInModule;

public class StateHolder implements PresenterFactory<SignInPresenter> {

    SignInPresenter state;

    @Override
    public SignInPresenter create() {
        MBSClient.getAppComponent().signInComponent(new SignInModule()).inject(this);
        return state;
    }

}
