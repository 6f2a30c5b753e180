package com.altatro.elbetor.sdk;

import android.os.Build;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * Key type backed by a P-256 ECDSA pair. The handle from getHandleFor with tag 3 holds the PKCS#8
 * private key. Tags 1 and 2 hold the two halves of the symmetric key material. Methods return
 * numeric error codes, with 0 meaning success.
 */
class EcdsaKey
extends KeyBase {

    /**
     * Signature objects are taken from this provider only when SDK_INT is below 19. Newer
     * platforms use the default provider lookup.
     */
    private static final BouncyCastleProvider provider = new BouncyCastleProvider();

    public EcdsaKey() {}

    /**
     * Signs a fixed 32-character message with the PKCS#8 private key and verifies it with the
     * X.509 public key. Returns 0 when the two keys form a pair. Returns 10 both for a failed
     * check and for any exception, such as a bad encoding or an unavailable algorithm, so the two
     * cases look the same to callers.
     */
    private int verifySelfSignature(byte[] privateKey, byte[] publicKey){

        int result = 0; // no errors

        try{

            // prepare message for signing
            String data = "12345678901234567890123456789012";

            // import private key in binary form
            Signature ecdsaSign;
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT){
                ecdsaSign = Signature.getInstance("SHA256withECDSA", provider);
            } else{
                ecdsaSign = Signature.getInstance("SHA256withECDSA");
            }
            KeyFactory keyFactoryOut = KeyFactory.getInstance("ECDSA");
            PrivateKey privateKeyOut = keyFactoryOut.generatePrivate(new PKCS8EncodedKeySpec(privateKey));

            // perform signing
            ecdsaSign.initSign(privateKeyOut);
            // Signing and verifying both call the same getBytes() on an ASCII-digit string, so
            // both sides see identical bytes.
            ecdsaSign.update(data.getBytes());
            byte[] signature = ecdsaSign.sign();

            // import public key in binary form
            Signature ecdsaVerify;
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT){
                ecdsaVerify = Signature.getInstance("SHA256withECDSA", provider);
            } else{
                ecdsaVerify = Signature.getInstance("SHA256withECDSA");
            }
            KeyFactory keyFactoryIn = KeyFactory.getInstance("ECDSA");
            PublicKey publicKeyIn = keyFactoryIn.generatePublic(new X509EncodedKeySpec(publicKey));

            // checking signature
            ecdsaVerify.initVerify(publicKeyIn);
            ecdsaVerify.update(data.getBytes());

            // checking result
            boolean resultOfSignCheck = ecdsaVerify.verify(signature);

            if(!resultOfSignCheck){
                PayLog.logError("PCKey","signCheck failed, verify result is negative");
                result = 10;
            }
        }
        catch (Exception e){
            PayLog.logError("PCKey", "Exception catched while signCheck");
            result = 10;
        }

        return result;
    }

    /**
     * Imports private ECDSA key from encrypted byte array
     * @param secret Encrypted private key in byte array
     * @param password Encrypting password
     * @return Error code
     */
    @Override
    protected int importPrivateKey(byte[] secret, String password) {

        // Decrypt secret with password
        byte[] idKey = CryptoUtils.decryptWithPassword(password, getUserId().getBytes(), secret);

        // Creating handle for ECDSA private key
        if(idKey != null){
            // The decrypted bytes are stored as they are. computeSignature later reads them back
            // as a PKCS#8 encoding.
            setHmacHandle(getHandleFor((byte) 3));
            HandleUtil.writeHandle(getHmacHandle(), idKey);
        }

        // 8 means decryption returned null. In that case no handle is created.
        return idKey == null ? 8 : 0;
    }

    /**
     * Imports encrypted byte array holding both symmetric keys
     * @param secret Encrypted symmetric keys in byte array
     * @param password Encrypting password
     * @return Error code
     */
    @Override
    protected int importEncryptedKey(byte[] secret, String password) {

        // Decrypt secret with password
        byte[] idKey = CryptoUtils.decryptWithPassword(password, getUserId().getBytes(), secret);

        // Creating handles for AES and HMAC keys
        if(idKey != null){
            setHandle(getHandleFor((byte) 1));
            // The decrypted buffer is split at length/2, the first half to the main handle and the
            // second to the pair handle. For an odd length such as 65 bytes, the halves get 32 and
            // 33 bytes.
            HandleUtil.writeHandle(getHandle(), Arrays.copyOfRange(idKey, 0, idKey.length/2));
            setPairHandle(getHandleFor((byte) 2));
            HandleUtil.writeHandle(getPairHandle(), Arrays.copyOfRange(idKey, idKey.length/2, idKey.length));
        }

        return idKey == null ? 8 : 0;
    }

    /**
     * Imports keys from byte array given
     * @param secret Byte array containing both symmetric keys
     * @return Error code
     */
    @Override
    protected int importRawKey(byte[] secret) {
        if (secret == null) {
            return 1;
        }

        // Creating handles for AES and HMAC keys
        setHandle(getHandleFor((byte) 1));
        // Same split as importEncryptedKey. An empty secret writes two empty values and still
        // returns 0.
        HandleUtil.writeHandle(getHandle(), Arrays.copyOfRange(secret, 0, secret.length/2));
        setPairHandle(getHandleFor((byte) 2));
        HandleUtil.writeHandle(getPairHandle(), Arrays.copyOfRange(secret, secret.length/2, secret.length));

        return 0;
    }

    /**
     * Drops the ECDSA key values and releases the ECDSA key handle
     */
    @Override
    public int getCodeLength() {

        setPrivateKey(null);
        setPublicKey(null);
        // The handle is zeroed after release so later getHmacHandle() == 0 checks treat the
        // private key as absent.
        HandleUtil.releaseHandle(getHmacHandle());
        setHmacHandle(0);

        return 0;
    }

    /**
     * Encrypts ECDSA private key bytes with password and stores them as private key value
     * @param password Encrypting password
     * @return Error code
     */
    @Override
    protected int getMaxSecretLength(String password){

        PayLog.logInfo("PCKey","   --- exportECDSAKey");

        // 22 when there is no private-key handle. saveKey calls this only when the handle is
        // nonzero.
        if(getHmacHandle() == 0){
            PayLog.logError("PCKey", "   handle invalid");
            return 22;
        }

        byte[] key = HandleUtil.readHandle(getHmacHandle());
        // The user id bytes are the second input to the password encryption, so importPrivateKey
        // must be given the same user id to decrypt this.
        key = CryptoUtils.encryptWithPassword(password, getUserId().getBytes(), key);
        if(key == null){
            PayLog.logError("PCKey", "   ECDSA key value encryption failed");
            return 1;
        }
        PayLog.logInfo("PCKey", "   ECDSA key value encrypted, result has " + key.length + " bytes");
        setPrivateKey(key);

        return 0;
   }

    /**
     * Encrypts with password AES and HMAC keys bytes combined in one byte array and stores them as key value
     * @param password Encrypting password
     * @return Error code
     */
    @Override
    protected int exportKeys(String password) {

        // Returns 1 and leaves the stored key value unchanged when there is no symmetric handle.
        if(getHandle() == 0){
            return 1;
        }

        // Encrypt with password combined AES and HMAC keys bytes
        byte[] combined = HandleUtil.readCombined(getHandle(), getPairHandle());
        combined = CryptoUtils.encryptWithPassword(password, getUserId().getBytes(), combined);
        setKeyValue(combined);

        // setKeyValue runs even when encryption returned null, so a failure leaves a null key
        // value and returns 1.
        return (combined != null) ? 0 : 1;
    }

    /**
     * Releases all the resources used
     * @return Error code
     */
    @Override
    public int release(){

        // Handles are zeroed after release so verifyHandles and the export methods see them as
        // absent.
        HandleUtil.releaseKeyHandles(this);
        setHandle(0);
        setPairHandle(0);
        setHmacHandle(0);

        return 0;
    }

    /**
     * Computes truncated HMAC for data given using the key stored under bKey
     *
     * @param bKey   Key handle
     * @param data   Data to get hash computed
     * @param offset Offset of data
     * @return HMAC hash computed
     */
    @Override
    protected String computeHmac(final long bKey, final byte[] data, final int offset){
        if(bKey == 0){
            return null;
        }
        return CryptoUtils.computeTruncatedHmac(HandleUtil.readHandle(bKey),data, offset);
    }

    /**
     * Generates public and private ECC-256 key using ECDSA implementation.
     * @return Error code
     */
    @Override
    public int getMinCodeLength() {

        // Checks run before generation, so an existing pair is never overwritten. Codes: 24 pair
        // exists, 20 state is nonzero, 23 handles are invalid, 25 self-check failed, 10 any
        // exception.
        try {
            PayLog.logInfo("PCKey", "   --- Regular key, keypair generation");
            if (getPublicKey() != null && getPrivateKey() != null) {
                PayLog.logError("ElbeTor-SDK", "    keypair exists, return with error");
                return 24;
            }

            if (getState() != 0) {
                PayLog.logError("ElbeTor-SDK", "    key not completed, return with error");
                return 20;
            }

            if (!verifyHandles()) {
                PayLog.logError("ElbeTor-SDK", "    handle not valid, return with error");
                return 23;
            }

            PayLog.logInfo("PCKey", "   building ECGenParameterSpec with prime256v1");
            ECGenParameterSpec ecSpec = new ECGenParameterSpec("prime256v1");

            PayLog.logInfo("PCKey", "   get KeyPairGenerator instance");
            // "SC" names the SpongyCastle provider. If no provider of that name is registered,
            // getInstance throws and the method returns 10.
            KeyPairGenerator g = KeyPairGenerator.getInstance("ECDSA", "SC");
            PayLog.logInfo("PCKey", "   initialize");
            g.initialize(ecSpec, new SecureRandom());
            PayLog.logInfo("PCKey", "   generate");
            KeyPair ecKeyPair = g.genKeyPair();

            // extracting values
            PayLog.logInfo("PCKey", "   extracting values");
            PublicKey publicKey = ecKeyPair.getPublic();
            PrivateKey privateKey = ecKeyPair.getPrivate();

            PayLog.logInfo("PCKey", String.format("   public key is %s", HexUtils.toHex(publicKey.getEncoded())));
            PKCS8EncodedKeySpec ms = new PKCS8EncodedKeySpec(privateKey.getEncoded());
            // The pair is checked before anything is stored. A failed check leaves both the public
            // key and the tag-3 handle untouched.
            if(verifySelfSignature(ms.getEncoded(), publicKey.getEncoded()) != 0){
                PayLog.logError("PCKey", "signCheck failed. generateKeyPair() canceled");
                return 25;
            }

            // Only the public key is kept as a field. The private key stays in the handle until
            // getMaxSecretLength exports it encrypted.
            setPublicKey(publicKey.getEncoded());

            setHmacHandle(getHandleFor((byte) 3));
            HandleUtil.writeHandle(getHmacHandle(), ms.getEncoded());

            PayLog.logInfo("PCKey", "   handles calculation done");
            PayLog.logInfo("PCKey", "   done");

        } catch (Exception e) {
            return 10;
        }

        return 0;
    }

    /**
     * Generates signature for byte array using ECDSA implementation.
     * @param bKey Key handle
     * @param data Byte array to sign
     * @return Hex string of the signature
     */
    @Override
    protected String computeSignature(long bKey, final byte[] data) {
        PayLog.logInfo("PCKey","   --- generateSignature");

        // A zero handle and any signing exception both give null.
        if(bKey == 0){
            PayLog.logError("PCKey", "       handle is invalid, return null");
            return null;
        }

        try {

            // creates instance of Signature algorithm
            Signature signature;
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                signature = Signature.getInstance("SHA256withECDSA", provider);
            } else{
                signature = Signature.getInstance("SHA256withECDSA");
            }
            PayLog.logInfo("PCKey", "       Signer created for algo SHA256withECDSA");
            // creates instance of KeyFactory
            KeyFactory keyFactory = KeyFactory.getInstance("ECDSA");
            PayLog.logInfo("PCKey", "       Factory created for algo ECDSA");

            // creates elliptic curve private key from binary
            PrivateKey privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(HandleUtil.readHandle(bKey)));
            PayLog.logInfo("PCKey", "       PrivateKey imported");

            // sign
            signature.initSign(privateKey);
            signature.update(data);
            PayLog.logInfo("PCKey", "       Data to sign: " + HexUtils.toHex(data));
            // The hex string is the provider's SHA256withECDSA output, a DER-encoded signature.
            String result = HexUtils.toHex(signature.sign());
            PayLog.logInfo("PCKey", "       Signature generated " + result);
            PayLog.logInfo("PCKey", "       PublicKey to verify: " + HexUtils.toHex(getPublicKey()));

            return result;
        }catch (Exception e) {
            return null;
        }
    }
}
