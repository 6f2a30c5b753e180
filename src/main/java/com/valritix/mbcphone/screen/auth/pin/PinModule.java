/*
 * Empty module instance that PinPresenterProvider passes when it builds the PIN component.
 */
package com.valritix.mbcphone.screen.auth.pin;

public class PinModule {
}
