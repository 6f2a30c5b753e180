package app.elbetor;

import com.altatro.elbetor.sdk.d_2;
import com.altatro.elbetor.sdk.g_2;

/**
 * Groups a profile uid, key id, g_2 info and d_2 key.
 */
public interface CryptoKeyHolder {
    String getProfileUid();

    g_2 getKeyInfo();

    String getKeyId();

    d_2 getKey();
}
