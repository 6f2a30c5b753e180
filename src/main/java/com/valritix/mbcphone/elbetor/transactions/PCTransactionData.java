package com.valritix.mbcphone.elbetor.transactions;

import com.altatro.elbetor.sdk.d_2;
import com.altatro.elbetor.sdk.g_2;

import app.elbetor.CryptoKeyHolder;

/**
 * Plain holder for a key and its identifiers. status starts as EMPTY and changes only through
 * setStatus; setting the key or its ids leaves it as is.
 */
public class PCTransactionData implements CryptoKeyHolder {

    public enum KeyStatus {
        EMPTY,
        KEY_NOT_AVAILABLE,
        READY,
        FAILED
    }

    private d_2 key;
    private String profileUid;
    private String keyId;
    private g_2 keyInfo;
    private KeyStatus status;

    public PCTransactionData() {
        status = KeyStatus.EMPTY;
    }

    @Override
    public String getProfileUid() {
        return profileUid;
    }

    @Override
    public g_2 getKeyInfo() {
        return keyInfo;
    }

    @Override
    public String getKeyId() {
        return keyId;
    }

    public KeyStatus getStatus() {
        return status;
    }

    public void setKey(d_2 key) {
        this.key = key;
    }

    public void setProfileUid(String profileUid) {
        this.profileUid = profileUid;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public void setKeyInfo(g_2 keyInfo) {
        this.keyInfo = keyInfo;
    }

    public void setStatus(KeyStatus status) {
        this.status = status;
    }

    @Override
    public d_2 getKey() {
        return key;
    }

}
