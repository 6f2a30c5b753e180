/*
 * Encrypts and decrypts with an RSA key pair held in the Android keystore. CryptoManager uses this
 * backend from KitKat up to, but not including, Marshmallow. Each encrypt or decrypt takes the
 * shared semaphore and runs init, which reloads the keystore, creates a PKCS#1 cipher and
 * generates a 2048-bit pair when the alias is missing. It then binds the cipher to the public key
 * for encryption or the private key for decryption and streams the data through CipherOutputStream
 * or CipherInputStream. Any failure gives null, and the Context is needed only when a new pair has
 * to be generated.
 */
package com.altatro.elbetor.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

@TargetApi(Build.VERSION_CODES.KITKAT)
class RsaKeyStoreProvider extends CryptoProvider {

    private final static String TAG = "f";

    /**
     * Used only by generateKeyPair to build the KeyPairGeneratorSpec.
     */
    private android.content.Context context;
    /**
     * Reassigned on every init call.
     */
    private KeyStore keyStore;
    private Cipher cipher;
    private KeyPairGenerator keyPairGenerator;

    protected RsaKeyStoreProvider(Context context) {
        this.context = context;
    }

    /**
     * Initiate the Cipher
     *
     * @param operationMode Cipher.DECRYPT_MODE or Cipher.ENCRYPT_MODE
     * @return false on failure, otherwise true
     */
    private boolean initCipher(final int operationMode) {
        // The keystore is reloaded before the entry is read. Any mode other than encrypt or
        // decrypt gives false, and so does any exception, which is logged first.
        try {
            keyStore.load(null);
            switch (operationMode) {
                case Cipher.ENCRYPT_MODE: {
                    initPublicKeyCipher(operationMode);
                    return true;
                }
                case Cipher.DECRYPT_MODE: {
                    initPrivateKeyCipher(operationMode);
                    return true;
                }
            }
        } catch (Exception e) {
            PayLog.logErrorWithThrowable(TAG, "Caught exception while initializing cipher", e);
        }

        return false;
    }

    private void initPrivateKeyCipher(final int operationMode) throws InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {

        // A missing alias makes getEntry return null, and the dereference below then throws. That
        // exception, or a failed cast on this line, is not caught below, so it reaches initCipher
        // and becomes false.
        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("ElbeTorHWKey", null);
        try {
            RSAPrivateKey key = (RSAPrivateKey) entry.getPrivateKey();
            cipher.init(operationMode, key);
        }
        catch (ClassCastException e) {

            PayLog.logErrorWithThrowable(TAG, "Cannot cast RSA private key", e);

            // Only the key cast is retried, now passing the key as a generic PrivateKey.
            cipher.init(operationMode, entry.getPrivateKey());
        }
    }

    private void initPublicKeyCipher(final int operationMode) throws InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {

        // Encryption needs only the public key, read from the certificate stored with the pair.
        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("ElbeTorHWKey", null);
        try {
            RSAPublicKey key = (RSAPublicKey) entry.getCertificate().getPublicKey();
            cipher.init(operationMode, key);

        }
        catch (ClassCastException e) {

            PayLog.logErrorWithThrowable(TAG, "Cannot cast RSA public key", e);

            cipher.init(operationMode, entry.getCertificate().getPublicKey());
        }
    }


    /**
     * Creates KeyPair generator and generates a new key pair
     */
    private boolean generateKeyPair() {

        boolean result = false;
        if (createKeyPairGenerator()) {
            try {
                // Set before the work, so any exception below resets it to false.
                result = true;

                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // The certificate is valid from now for 30 years, with serial number 1 and a
                // constant subject.
                end.add(Calendar.YEAR, 30);

                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias("ElbeTorHWKey")
                        .setSubject(new X500Principal("CN=ElbeTor, O=Android Authority"))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .setKeySize(2048)
                        .build();

                // Initialising with the spec binds generation to the alias, so the pair is stored
                // in AndroidKeyStore. The returned pair isn't kept.
                keyPairGenerator.initialize(spec);
                keyPairGenerator.generateKeyPair();

                PayLog.logInfo(TAG, "new RSA key has been generated");

            } catch (Exception e) { result = false; }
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
            // The transformation is requested from the AndroidOpenSSL provider by name. If that
            // provider is missing, NoSuchProviderException makes init fail.
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
            result = true;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | NoSuchProviderException e) {
        }

        return result;
    }

    /**
     * checks if a key pair exists, generating it when missing
     *
     */
    private boolean hasKeyPair() {

        boolean result = false;

        try {
            // Short-circuit: a pair is generated only when the alias is absent, and the outcome is
            // logged.
            result = keyStore.containsAlias("ElbeTorHWKey") || generateKeyPair();

            PayLog.logInfo(TAG, "getKey::exist = " + result);

        } catch (final KeyStoreException ignore) {
        }

        return result;
    }

    /**
     * Creates KeyPairGenerator instance and keep in to a field
     *
     * @return false on failure, otherwise true
     */
    private boolean createKeyPairGenerator() {

        boolean result = false;
        try {
            // Bound to AndroidKeyStore, so the generated pair is kept in the device keystore under
            // the spec's alias.
            keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");

            result = true;
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
        }

        return result;
    }

    private boolean loadKeyStore() {

        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The keystore has to be loaded with null before aliases can be queried or deleted.
            keyStore.load(null);
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean deleteKey() {

        PayLog.logInfo(TAG, "deleteInvalidKey");

        boolean result = false;
        if (loadKeyStore()) {
            try {

                // After removal, the next call generates a new pair, and data encrypted with the
                // old public key can no longer be decrypted.
                keyStore.deleteEntry("ElbeTorHWKey");

                result = true;
            } catch (KeyStoreException e) {
            }
        }

        return result;
    }

    @Override
    protected byte[] decrypt(byte[] bytes) {
        // Null input passes through without taking the lock.
        if (bytes == null) return bytes;

        // The release in finally also runs after each early return inside the try.
        lock.acquireUninterruptibly();
        try {
            if (init()) {
                if (initCipher(Cipher.DECRYPT_MODE)) {

                    // The ciphertext is read byte by byte through the cipher stream. The bytes are
                    // boxed into a list because the plaintext length isn't known in advance, then
                    // copied into an array of exact size.
                    CipherInputStream cipherInput = new CipherInputStream(new ByteArrayInputStream(bytes), cipher);
                    ArrayList<Byte> values = new ArrayList<>();
                    int nextByte;
                    while ((nextByte = cipherInput.read()) != -1) {
                        values.add((byte) nextByte);
                    }

                    byte[] decrypted = new byte[values.size()];
                    for (int i = 0; i < decrypted.length; i++) {
                        decrypted[i] = values.get(i).byteValue();
                    }
                    cipherInput.close();
                    return decrypted;
                }
            }

            // Reached when init or initCipher fails.
            return null;

        } catch (final IOException ignore) {
            return null;
        }
        finally {

            lock.release();
        }
    }

    @Override
    protected boolean init() {
        // Short-circuit order: hasKeyPair needs the keystore that loadKeyStore has just loaded.
        return loadKeyStore() && createCipher() && hasKeyPair();
    }

    @Override
    protected byte[] encrypt(byte[] bytes) {
        if (bytes == null) return bytes;

        lock.acquireUninterruptibly();
        try {
            if (init()) {
                if (initCipher(Cipher.ENCRYPT_MODE)) {

                    // close() pushes the final cipher block into outputStream, so toByteArray must
                    // come after it. With a 2048-bit key and PKCS#1 padding, one RSA block holds
                    // at most 245 bytes of input.
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, cipher);
                    cipherOutputStream.write(bytes);
                    cipherOutputStream.close();
                    return outputStream.toByteArray();
                }

                // The cipher couldn't be bound to the public key.
                return null;
            }

            return null;
        } catch (IOException ignore) {
            return null;
        }
        finally {

            lock.release();
        }
    }
}
