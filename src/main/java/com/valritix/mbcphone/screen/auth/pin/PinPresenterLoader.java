package com.valritix.mbcphone.screen.auth.pin;

public final class PinPresenterLoader {

    /**
     * Writes the package-private field that PinPresenterProvider.get() returns.
     */
    public static void setPresenter(PinPresenterProvider o, PinPresenter p) {
        o.presenter = p;
    }
}
