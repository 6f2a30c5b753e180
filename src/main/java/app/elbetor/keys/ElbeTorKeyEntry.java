package app.elbetor.keys;

import app.elbetor.CryptoKeyHolder;
import app.elbetor.KeyResolver;

import com.valritix.mbcphone.elbetor.ElbeTorManager;
import com.altatro.elbetor.sdk.d_2;
import com.altatro.elbetor.sdk.g_2;

import java.io.Serializable;

/**
 * Only the key id is fixed at construction. Key, name and certificate stay null until their
 * setters run. Java serialization of an instance also writes those fields, so their types must be
 * serializable too.
 */
public class ElbeTorKeyEntry implements CryptoKeyHolder, Serializable {
    private String keyId;
    private d_2 key;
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
    public g_2 resolveKey() {
        return KeyResolver.resolveKey(this);
    }

    @Override
    public d_2 getKey() {
        return key;
    }

    @Override
    public String getName() {
        return name;
    }

    public ElbeTorManager.AuthMethod getCertificate() {
        return certificate;
    }

    public void setKey(d_2 key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCertificate(ElbeTorManager.AuthMethod certificate) {
        this.certificate = certificate;
    }
}
