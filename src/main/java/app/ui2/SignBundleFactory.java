package app.ui2;

import android.os.Bundle;
import android.util.Base64;
import android.util.Pair;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs with a one-time confirmation code (SMS or eToken). The code gives a key pair in a Schnorr
 * group (private x, public y = g^x mod p); the public key travels in the session challenge, so the
 * bank, which issued the code, can check it, and then the signature (e, s) over the hash of the
 * signed data, the profile uid, the code id and a timestamp.
 */
public final class SignBundleFactory {

    public static final BigInteger P = new BigInteger("a522f9b6fdf5b26a63a90208f561fdaaf6034e2a4821435ecb8b597f5efa995514aabdbcdad8d6"
            + "2824bca0cb2d75d59a35b7c452cd808322250121d8bcae5a8699bfc2ded1f1b64d4d6e0b5173f2256f4cba37aa20fdb06de94676d3"
            + "f593890f09cbe500afa70103bbcf93b1a3a30916bab66ff5e027003e376b580a8192a259", 16);
    public static final BigInteger Q = new BigInteger("c2b38755cd37880e16ac4191a26aa0ae044f1574f037afc644d82a531289bafb", 16);
    public static final BigInteger G = new BigInteger("2aa62505692fe8bede5d7fcf7b5e8469146137091be6c22c1bf225731b4669eb5f172cca86c1"
            + "e0f0f997c31236cab3ee22b5b0800459db463a751ad7b69015eec7bbb3b7fe375a1fe35054e75f9644a8d8bc6322b08cf42192f33f"
            + "368d39c2ba4bd28e896919b73a9cb50066769f8d6c956f45f8143af68f08571486c19ed342", 16);

    private SignBundleFactory() {
    }

    /**
     * The session a signature belongs to; its challenge (the same text as serialize) is sent as
     * the checked code.
     */
    public static class SignSession {
        private final int version;
        private final String uid;
        private final BigInteger publicKey;
        private final String algorithm;
        private final long timeStart;
        private final long timeEnd;

        public SignSession(int version, String uid, BigInteger publicKey, String algorithm, long timeStart, long timeEnd) {
            this.version = version;
            this.uid = uid;
            this.publicKey = publicKey;
            this.algorithm = algorithm;
            this.timeStart = timeStart;
            this.timeEnd = timeEnd;
        }

        public String getChallenge() {
            return serialize();
        }

        public String serialize() {
            return version + ";" + uid + ";" + publicKey.toString(16) + ";" + algorithm + ";" + timeStart + ";" + timeEnd;
        }
    }

    private static BigInteger hashToInt(byte[]... parts) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (byte[] part : parts) {
                digest.update(part);
            }
            return new BigInteger(1, digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] utf8(String text) {
        return String.valueOf(text).getBytes(StandardCharsets.UTF_8);
    }

    /** The key pair of a confirmation code: first the private, second the public key. */
    public static Pair<BigInteger, BigInteger> parseKey(String code) {
        BigInteger x = hashToInt(utf8("key|" + code)).mod(Q.subtract(BigInteger.ONE)).add(BigInteger.ONE);
        return new Pair<>(x, G.modPow(x, P));
    }

    public static Pair<BigInteger, BigInteger> deriveKeyPair(String code) {
        return parseKey(code);
    }

    public static double currentTimestamp() {
        return System.currentTimeMillis() / 1000.0;
    }

    public static double createNonce() {
        return currentTimestamp();
    }

    /** SHA-256 of the data, then the uid, the code id and the timestamp, each after a "|". */
    public static byte[] hashForSign(byte[] data, String uid, String codeId, double timestamp) {
        return hashToInt(data, utf8("|" + uid + "|" + codeId + "|" + timestamp)).toByteArray();
    }

    public static byte[] computeDigest(byte[] data, String uid, String codeId, double nonce) {
        return hashForSign(data, uid, codeId, nonce);
    }

    /** The Schnorr signature (e, s) of a hash with the private key. */
    public static Pair<BigInteger, BigInteger> signHash(BigInteger privateKey, byte[] hash) {
        BigInteger k = hashToInt(privateKey.toByteArray(), hash).mod(Q.subtract(BigInteger.ONE)).add(BigInteger.ONE);
        BigInteger e = hashToInt(G.modPow(k, P).toByteArray(), hash).mod(Q);
        BigInteger s = k.add(privateKey.multiply(e)).mod(Q);
        return new Pair<>(e, s);
    }

    public static Pair<BigInteger, BigInteger> sign(BigInteger privateKey, byte[] hash) {
        return signHash(privateKey, hash);
    }

    /** The signature block, one value a line: what was signed, by whom, and the session. */
    public static byte[] buildSignature(int version, String type, String uid, String codeId, double timestamp,
                                        String hashAlgorithm, BigInteger e, BigInteger s, SignSession session) {
        return utf8(version + "\n" + type + "\n" + uid + "\n" + codeId + "\n" + timestamp + "\n" + hashAlgorithm
                + "\n" + e.toString(16) + "\n" + s.toString(16) + "\n" + session.serialize());
    }

    /**
     * A sign-in code signed over the session key with the code's own key pair (Base64 of the
     * signature block), for a bank that asks for signed codes.
     */
    public static String signCode(String code, String sessionKey, Bundle signParams) {
        boolean eToken = signParams.containsKey("ETOKEN_NUMBER");
        String codeId = eToken ? signParams.getString("ETOKEN_NUMBER")
                : signParams.getString("TELEPHONE", "") + "|" + signParams.getString("CODE_ID", "");
        Pair<BigInteger, BigInteger> keys = parseKey(code);
        SignSession session = new SignSession(signParams.getInt("SIGN_VERSION"), sessionKey, keys.second,
                signParams.getString("PUBKEY_ALGORITHM"), signParams.getLong("TIME_START"), signParams.getLong("TIME_END"));
        double timestamp = currentTimestamp();
        byte[] hash = hashForSign(utf8(sessionKey), sessionKey, codeId, timestamp);
        Pair<BigInteger, BigInteger> signature = signHash(keys.first, hash);
        byte[] block = buildSignature(signParams.getInt("SIGN_VERSION"), eToken ? "ETOKEN" : "SMS", sessionKey, codeId,
                timestamp, signParams.getString("HASH_ALGORITHM"), signature.first, signature.second, session);
        return Base64.encodeToString(block, Base64.NO_WRAP);
    }
}
