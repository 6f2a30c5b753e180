package app.elbetor;

import com.altatro.elbetor.sdk.g_2;

/**
 * Static helper taking a CryptoKeyHolder and returning a g_2 value.
 */
public final class KeyResolver {
    public static g_2 resolveKey(CryptoKeyHolder holder) {
        return null;
    }
}
