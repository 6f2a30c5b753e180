/*
 * Serializable list item for an ElbeTor key, pairing the key id and organization name with the SDK
 * key details; it travels in an Intent extra to the key form.
 */
package app.elbetor.keys;

import java.io.Serializable;

public class KeyInfo implements Serializable {
    private String organizationName;
    /**
     * Written with its full package because it shares the simple name KeyInfo with this class.
     */
    private com.altatro.elbetor.sdk.KeyInfo keyDetails;
    private String keyId;

    public String getKeyId() {
        return keyId;
    }

    public com.altatro.elbetor.sdk.KeyInfo getKeyDetails() {
        return keyDetails;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setKeyDetails(com.altatro.elbetor.sdk.KeyInfo keyDetails) {
        this.keyDetails = keyDetails;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public void setNote(String note) {
        // The note is not stored.
    }
}
