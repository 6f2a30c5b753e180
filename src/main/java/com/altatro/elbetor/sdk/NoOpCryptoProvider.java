/*
 * Pass-through backend for devices below KitKat: data comes back unchanged, init always succeeds,
 * and deleteKey reports that nothing was deleted.
 */
package com.altatro.elbetor.sdk;

class NoOpCryptoProvider extends CryptoProvider {

    @Override
    protected boolean init() {
        return true;
    }

    @Override
    protected byte[] decrypt(byte[] data) {
        return data;
    }

    @Override
    protected byte[] encrypt(byte[] data) {
        return data;
    }

    @Override
    protected boolean deleteKey() {
        return false;
    }
}
