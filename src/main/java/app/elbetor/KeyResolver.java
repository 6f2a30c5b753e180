package app.elbetor;

import com.altatro.elbetor.sdk.Transaction;

/**
 * Static helper taking a CryptoKeyHolder and returning a Transaction value.
 */
public final class KeyResolver {
    public static Transaction resolveKey(CryptoKeyHolder holder) {
        return null;
    }
}
