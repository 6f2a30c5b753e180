package app.elbetor;

import com.altatro.elbetor.sdk.KeyBase;
import com.altatro.elbetor.sdk.Transaction;

/**
 * Groups a profile uid, key id, Transaction info and KeyBase key.
 */
public interface CryptoKeyHolder {
    String getProfileUid();

    Transaction getTransaction();

    String getKeyId();

    KeyBase getKey();
}
