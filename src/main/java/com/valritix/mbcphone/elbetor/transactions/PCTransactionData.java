/*
 * Mutable holder for the key, profile uid, key id and transaction that CryptoKeyHolder exposes,
 * plus a key-loading status. Each field is set on its own through a setter with no checks; status
 * is EMPTY from construction until setStatus changes it, and every other field starts null.
 */
package com.valritix.mbcphone.elbetor.transactions;

import com.altatro.elbetor.sdk.KeyBase;
import com.altatro.elbetor.sdk.Transaction;

import app.elbetor.CryptoKeyHolder;

public class PCTransactionData implements CryptoKeyHolder {

    /**
     * The values are only stored here; nothing in this class moves between them.
     */
    public enum KeyStatus {
        EMPTY,
        KEY_NOT_AVAILABLE,
        READY,
        FAILED
    }

    private KeyBase key;
    private String profileUid;
    private String keyId;
    private Transaction transaction;
    private KeyStatus status;

    public PCTransactionData() {
        status = KeyStatus.EMPTY;
    }

    @Override
    public String getProfileUid() {
        return profileUid;
    }

    @Override
    public Transaction getTransaction() {
        return transaction;
    }

    @Override
    public String getKeyId() {
        return keyId;
    }

    public KeyStatus getStatus() {
        return status;
    }

    public void setKey(KeyBase key) {
        this.key = key;
    }

    public void setProfileUid(String profileUid) {
        this.profileUid = profileUid;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    public void setStatus(KeyStatus status) {
        this.status = status;
    }

    @Override
    public KeyBase getKey() {
        return key;
    }

}
