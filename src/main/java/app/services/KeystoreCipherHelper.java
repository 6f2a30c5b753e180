/*
 * Keeps an AES/CBC/PKCS7 key in the Android Keystore that needs user authentication, and builds
 * encryption ciphers from it. createKey has to run before initEncryptCipher, which only loads an
 * existing key by alias. A key invalidated by the platform is deleted, so the next createKey call
 * makes a fresh one. Failures come back as null or false and are never thrown.
 */
package app.services;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import androidx.biometric.BiometricManager;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public final class KeystoreCipherHelper {

    /**
     * Errors are swallowed. It is called only after a key was found permanently invalid, and there
     * the caller returns null anyway.
     */
    private static void deleteKey(String name) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The AndroidKeyStore must be loaded before any entry is read or deleted; it takes no
            // stream or password.
            keyStore.load(null);
            keyStore.deleteEntry(name);
        } catch (KeyStoreException |
                IOException |
                NoSuchAlgorithmException |
                CertificateException ignored) {
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static Cipher createEncryptCipher(String keyName) {
        // With no IV passed, the cipher generates its own IV, which the caller reads from the
        // returned cipher.
        return initEncryptCipher(keyName, null);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static Cipher initEncryptCipher(String keyName, byte[] initializationVector) {
        Cipher encryptCipher;

        try {
            // The transformation must match the block mode and padding the key was generated with
            // in createKey.
            encryptCipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/" +
                            KeyProperties.BLOCK_MODE_CBC + "/" +
                            KeyProperties.ENCRYPTION_PADDING_PKCS7
            );
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            return null;
        }

        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(keyName, null);

            if (initializationVector != null) {
                encryptCipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(initializationVector));
            } else {
                encryptCipher.init(Cipher.ENCRYPT_MODE, key);
            }

            return encryptCipher;
        } catch (KeyPermanentlyInvalidatedException e) {
            deleteKey(keyName);
            return null;
        } catch (IOException |
                NoSuchAlgorithmException |
                CertificateException |
                UnrecoverableKeyException |
                KeyStoreException |
                InvalidKeyException |
                InvalidAlgorithmParameterException e) {
            return null;
        }
    }

    /**
     * Only strong (class 3) biometrics count; weak biometrics or device credentials alone give
     * false.
     */
    public static boolean canUseBiometrics(Context context) {
        return BiometricManager.from(context)
                .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /**
     * Returns true both when the key was created and when a key with this alias already exists.
     * The existing key is reused whatever parameters it was made with.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean createKey(String keyName) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            if (keyStore.containsAlias(keyName)) {
                return true;
            }

            KeyGenerator keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

            keyGenerator.init(new KeyGenParameterSpec.Builder(
                    keyName,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setRandomizedEncryptionRequired(false)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());

            keyGenerator.generateKey();

            return true;
        } catch (KeyStoreException |
                NoSuchAlgorithmException |
                NoSuchProviderException |
                InvalidAlgorithmParameterException |
                CertificateException |
                IOException e) {
            return false;
        }
    }

}
