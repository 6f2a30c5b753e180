package app.auth2;

import mvp.PresenterFactory;

import com.valritix.mbcphone.application.MBSClient;

/**
 * Supplies SignInPresenter through the app component.
 */
public class StateHolder implements PresenterFactory<SignInPresenter> {

    SignInPresenter state;

    @Override
    public SignInPresenter create() {
        // Each call injects again and returns whatever was written into state.
        MBSClient.getAppComponent().plus(new BasePresenter()).inject(this);
        return state;
    }

}
