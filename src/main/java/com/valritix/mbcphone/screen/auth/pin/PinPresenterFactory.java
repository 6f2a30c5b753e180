/*
 * Builds a new PinPresenter, which loads its settings in the constructor.
 */
package com.valritix.mbcphone.screen.auth.pin;

import di.Factory;

public final class PinPresenterFactory implements Factory {

    public static PinPresenter create() {
        return new PinPresenter();
    }
}
