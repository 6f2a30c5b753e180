/*
 * Routes key deletion, encryption and decryption to one CryptoProvider picked by API level. The
 * provider is created on the first call and kept in a static field for the rest of the process.
 * Only initialize and deleteKey pass a Context; encrypt and decrypt pass null, so whichever call
 * comes first fixes the Context the provider holds.
 */
package com.altatro.elbetor.sdk;

import android.content.Context;
import android.os.Build;

final class CryptoManager {

    private static CryptoProvider provider;

    protected static boolean deleteKey(Context context) {
        return getProvider(context).deleteKey();
    }

    protected static byte[] decrypt(byte[] bytes) {
        return getProvider(null).decrypt(bytes);
    }

    private static CryptoProvider getProvider(Context context) {
        if (provider == null) {
            int sdk = Build.VERSION.SDK_INT;
            // Below KitKat, data passes through unencrypted. From KitKat up to, but not including,
            // Marshmallow RSA is used, and AES from Marshmallow onward.
            if (sdk < Build.VERSION_CODES.KITKAT) {
                provider = new NoOpCryptoProvider();
            }
            else if (sdk < Build.VERSION_CODES.M) {
                provider = new RsaKeyStoreProvider(context);
            }
            else {
                provider = new KeyStoreAesProvider();
            }
        }

        return provider;
    }

    protected static byte[] encrypt(byte[] bytes) {
        return getProvider(null).encrypt(bytes);
    }

    protected static void initialize(Context context) {
        getProvider(context).init();
    }
}
