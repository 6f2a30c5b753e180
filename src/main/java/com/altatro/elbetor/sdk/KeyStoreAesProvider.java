/*
 * Supplies the API 23+ backend behind CryptoManager. Within each call the order is fixed: init
 * must succeed before initCipher, because init assigns the keyStore and cipher fields that
 * initCipher uses. A missing key is generated on the spot as a 256-bit AES key for ECB mode, with
 * no padding and no required randomisation. Plaintext goes through CryptoUtils.padToBlockSize with
 * 32 before doFinal, and decrypted output goes through CryptoUtils.removePadding. Any failure on
 * the way gives null instead of an exception.
 */
package com.altatro.elbetor.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Keeps an AES key in AndroidKeyStore under the alias ElbeTorHWKey. Every encrypt and decrypt
 * call reloads the store, rebuilds the cipher and checks the key while holding the shared lock.
 */
@TargetApi(Build.VERSION_CODES.M)
class KeyStoreAesProvider extends CryptoProvider {

    private final static String TAG = "d";

    /**
     * Reassigned on every init call, and null until the first one runs.
     */
    private KeyStore keyStore;
    private Cipher cipher;
    private KeyGenerator keyGenerator;

    protected KeyStoreAesProvider() {
    }

    /**
     * Initiate the Cipher
     *
     * @param operationMode Cipher.DECRYPT_MODE or Cipher.ENCRYPT_MODE
     * @return false on failure, otherwise true
     */
    private boolean initCipher(final int operationMode) {
        // A mode other than encrypt or decrypt falls through the switch and returns false. So does
        // any exception, which is logged first.
        try {
            keyStore.load(null);
            switch (operationMode) {
                case Cipher.ENCRYPT_MODE: {
                    initEncryptCipher(operationMode);
                    return true;
                }
                case Cipher.DECRYPT_MODE: {
                    initDecryptCipher(operationMode);
                    return true;
                }
            }
        } catch (Exception e) {
            PayLog.logErrorWithThrowable(TAG, "Caught exception while initializing cipher", e);
        }

        return false;
    }

    private void initDecryptCipher(final int operationMode) throws InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {

        SecretKey secretKey;
        try {
            // If the alias is missing or the key can't be used, the exception from here reaches
            // initCipher, which logs it and reports false.
            secretKey = (SecretKey) keyStore.getKey("ElbeTorHWKey", null);
            cipher.init(operationMode, secretKey);
        }
        catch (ClassCastException e) {

            PayLog.logErrorWithThrowable(TAG, "Cannot cast key", e);

            // Only the cast is retried: the same key is passed as a plain Key, and this init call
            // can still throw.
            cipher.init(operationMode, keyStore.getKey("ElbeTorHWKey", null));
        }
    }

    private void initEncryptCipher(final int operationMode) throws InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {

        SecretKey secretKey;
        try {
            // Same steps as initDecryptCipher, with the caller's mode.
            secretKey = (SecretKey) keyStore.getKey("ElbeTorHWKey", null);
            cipher.init(operationMode, secretKey);
        }
        catch (ClassCastException e) {

            PayLog.logErrorWithThrowable(TAG, "Cannot cast key", e);

            cipher.init(operationMode, keyStore.getKey("ElbeTorHWKey", null));
        }
    }

    /**
     * Generating the key
     */
    private boolean generateKey() {

        boolean result = false;
        if (createKeyGenerator()) {

            try {
                // Set before the work, so any exception while building the spec or generating
                // resets it to false.
                result = true;

                // The spec matches the AES/ECB/NoPadding cipher that createCipher builds: ECB
                // blocks, no padding, and no required randomised encryption, since ECB takes no
                // IV.
                KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder("ElbeTorHWKey",
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                        .setRandomizedEncryptionRequired(false)
                        .setKeySize(256)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE);

                keyGenerator.init(builder.build());

                // The key is stored in AndroidKeyStore under the alias. The returned object isn't
                // kept, because later calls read the key back from the store.
                keyGenerator.generateKey();

            } catch (Exception e) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Creates Cipher instance and keep in to a field
     *
     * @return false on failure, otherwise true
     */
    @SuppressLint("GetInstance")
    private boolean createCipher() {

        boolean result = false;
        try {
            // A new cipher for every call. If the transformation is unavailable, init gets false
            // and stops.
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
            result = true;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
        }

        return result;
    }

    /**
     * checks if a key exists, generating it when missing
     *
     */
    private boolean hasKey() {

        boolean result = false;

        try {
            // Short-circuit: generation runs only when the alias is absent. A KeyStoreException
            // from containsAlias leaves the result false.
            if (keyStore.containsAlias("ElbeTorHWKey") || generateKey()) {
                result = true;
            }

        } catch (final KeyStoreException ignore) {
        }

        return result;
    }

    /**
     * Creates KeyGenerator instance and keep in to a field
     *
     * @return false on failure, otherwise true
     */
    private boolean createKeyGenerator() {

        boolean result = false;

        try {
            // Bound to the AndroidKeyStore provider, so the generated key lives in the keystore
            // rather than in app memory.
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            result = true;
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
        }

        return result;
    }

    private boolean loadKeyStore() {

        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // AndroidKeyStore has to be loaded with null before it can be queried. Any listed
            // failure makes init and deleteKey report false.
            keyStore.load(null);
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean deleteKey() {

        boolean result = false;

        if (loadKeyStore()) {
            try {

                // After removal, the next encrypt or decrypt finds no alias and generates a new
                // key, so data encrypted earlier can't be decrypted with it.
                keyStore.deleteEntry("ElbeTorHWKey");

                result = true;
            } catch (KeyStoreException e) {
            }
        }

        return result;
    }

    @Override
    protected byte[] decrypt(byte[] bytes) {

        byte[] aesTokenBytes = null;
        // Null input is returned as is, without taking the lock.
        if (bytes == null) {

            return bytes;
        }

        // The wait is fair and ignores interrupts, so callers are served in arrival order. The
        // release in finally runs on every path past this point.
        lock.acquireUninterruptibly();
        try {

            if (init()) {
                if (initCipher(Cipher.DECRYPT_MODE)) {
                    // If init, initCipher or doFinal fails, aesTokenBytes stays null and null is
                    // returned. doFinal throws IllegalBlockSizeException when the input isn't a
                    // whole number of AES blocks.
                    aesTokenBytes = CryptoUtils.removePadding(cipher.doFinal(bytes));
                }
            }

        } catch (IllegalBlockSizeException | BadPaddingException ignored) {
        }
        finally {

            lock.release();
        }
        return aesTokenBytes;
    }

    @Override
    protected boolean init() {
        // Short-circuit order matters: hasKey queries the keystore that loadKeyStore has just
        // loaded.
        return loadKeyStore() && createCipher() && hasKey();
    }

    @Override
    protected byte[] encrypt(byte[] bytes) {

        byte[] aesTokenBytes = null;
        if (bytes == null) {

            return bytes;
        }

        lock.acquireUninterruptibly();
        try {

            if (init()) {

                if (initCipher(Cipher.ENCRYPT_MODE)) {

                    // The cipher adds no padding, so the input must come out of padToBlockSize
                    // with a length that is a multiple of the 16-byte AES block. Otherwise doFinal
                    // fails and null is returned.
                    aesTokenBytes = cipher.doFinal(CryptoUtils.padToBlockSize(bytes, 32));
                }
            }
        } catch (IllegalBlockSizeException | BadPaddingException ignored) {
        }
        finally {

            lock.release();
        }
        return aesTokenBytes;
    }
}
