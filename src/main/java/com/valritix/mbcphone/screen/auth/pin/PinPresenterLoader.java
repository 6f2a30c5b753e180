/*
 * Stores a PinPresenter in the provider's package-private field, which get then returns.
 */
package com.valritix.mbcphone.screen.auth.pin;

public final class PinPresenterLoader {

    public static void setPresenter(PinPresenterProvider provider, PinPresenter presenter) {
        provider.presenter = presenter;
    }
}
