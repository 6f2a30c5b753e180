/*
 * Provider that builds a new SignInPresenter on each call, since get simply calls create.
 */
package app.auth2;

import javax.inject.Provider;

public final class StateFactory implements Provider<SignInPresenter> {

    public static SignInPresenter create() {
        return new SignInPresenter();
    }

    @Override
    public SignInPresenter get() {
        return create();
    }
}
