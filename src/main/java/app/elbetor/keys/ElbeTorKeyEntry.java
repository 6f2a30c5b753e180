/*
 * Serializable holder for one ElbeTor key, identified by its key id, with an SDK key, name and
 * auth method set after construction. The transaction is resolved through KeyResolver.
 */
package app.elbetor.keys;

import app.elbetor.CryptoKeyHolder;
import app.elbetor.KeyResolver;

import com.valritix.mbcphone.elbetor.ElbeTorManager;
import com.altatro.elbetor.sdk.KeyBase;
import com.altatro.elbetor.sdk.Transaction;

import java.io.Serializable;

public class ElbeTorKeyEntry implements CryptoKeyHolder, Serializable {
    private String keyId;
    private KeyBase key;
    private String name;
    private ElbeTorManager.AuthMethod certificate;

    public ElbeTorKeyEntry(String keyId) {
        this.keyId = keyId;
    }

    @Override
    public String getKeyId() {
        return keyId;
    }

    @Override
    public Transaction getTransaction() {
        // Nothing is cached here; each call passes this entry to KeyResolver.
        return KeyResolver.resolveKey(this);
    }

    @Override
    public KeyBase getKey() {
        // Null until setKey is called.
        return key;
    }

    @Override
    public String getProfileUid() {
        // The profile uid is the same value as the key id.
        return keyId;
    }

    public String getName() {
        return name;
    }

    public ElbeTorManager.AuthMethod getCertificate() {
        return certificate;
    }

    public void setKey(KeyBase key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCertificate(ElbeTorManager.AuthMethod certificate) {
        this.certificate = certificate;
    }
}
