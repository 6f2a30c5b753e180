package app.account;

import com.valritix.mbcphone.structures.ClientProfile;

/**
 * What the signed-in client may do with documents, as the bank card grants it.
 */
final class ClientRights {

    private ClientRights() {
    }

    /** A read-only card lets the client view documents but not create, change, sign or send them. */
    static boolean canEditDocuments(ClientProfile profile) {
        return !profile.getCard().isReadOnly();
    }
}
