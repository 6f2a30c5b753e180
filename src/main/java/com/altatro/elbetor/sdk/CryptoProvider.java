/*
 * Defines the four operations each crypto backend supplies, plus one static fair semaphore that
 * the keystore backends take around encrypt and decrypt.
 */
package com.altatro.elbetor.sdk;

import java.util.concurrent.Semaphore;

abstract class CryptoProvider {

    protected static Semaphore lock = new Semaphore(1, true);

    protected abstract boolean init();

    protected abstract byte[] decrypt(byte[] data);

    protected abstract byte[] encrypt(byte[] data);

    protected abstract boolean deleteKey();
}
