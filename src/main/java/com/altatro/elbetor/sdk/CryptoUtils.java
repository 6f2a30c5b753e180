/*
 * Computes HMAC-SHA256 values and wraps a secret key under a PIN. computeTruncatedHmac either
 * returns the full digest as hex or XOR-folds it and hands the bytes to TruncateHelper for a short
 * code. encryptWithPassword derives a 32-byte key with PBKDF2-HMAC-SHA256 (2000 iterations), pads
 * the secret with bytes of value 11 to a multiple of 32, encrypts it with AES/ECB and appends an
 * HMAC of the padded plaintext. decryptWithPassword needs the same PIN and salt to split, decrypt,
 * verify and unpad. Most failures return null instead of throwing.
 */
package com.altatro.elbetor.sdk;

import android.util.Base64;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.params.KeyParameter;

class CryptoUtils {

    public static String computeTruncatedHmac(byte[] key, byte[] tlvRequest, Integer digits) {
        if (key == null) return null;

        // check out then parse to fit chosen format (default: Hex length is 64)
        byte[] hmacMessage = null;
        PayLog.logInfo("Cipher", "=== regular: TLV data: " + HexUtils.toHex(tlvRequest));
        try {
            hmacMessage = hmacSha256(key, tlvRequest);
            PayLog.logInfo("Cipher", "=== regular: HMACMessage length: " + hmacMessage.length);
        } catch (Exception e) {}
        // Allowed digit counts are null, 0 or 64 for the full 64-character hex HMAC, or 6 to 10
        // for a truncated code; for example, 5 or 12 gives null.
        if (hmacMessage == null || (digits != null && digits != 0 && digits != 64 && !(digits >= 6 && digits <= 10))) {
            return null;
        }
        if (digits == null || digits == 0 || digits == 64) {
            return HexUtils.toHex(hmacMessage);
        } else {
            return truncate(hmacMessage, digits);
        }

    }

    private static String truncate(byte[] source, int digits) {
        PayLog.logInfo("Cipher", "=== regular: Starting truncate...");
        PayLog.logInfo("Cipher", "=== D: " + digits);
        // (digits/3)*2 is integer arithmetic, so Dhex is 4 for digits 6 to 8 and 6 for digits 9
        // and 10.
        int Dhex =  (int) new BigDecimal((digits/3)*2).setScale(0, RoundingMode.DOWN).longValue();
        if (Dhex == 0) Dhex = 1;
        PayLog.logInfo("Cipher", "=== Dhex: " + Dhex);
        int L = source.length;
        PayLog.logInfo("Cipher", "=== L: " + L);
        // L/Dhex is already an integer quotient: 32/4 gives BL 8, and 32/6 gives BL 5, in which
        // case only the first 30 HMAC bytes are folded.
        int BL = (int) new BigDecimal(L/Dhex).setScale(0, RoundingMode.UP).longValue();
        PayLog.logInfo("Cipher", "=== BL: " + BL);
        byte[] result = new byte[Dhex];
        for (int block = 0; block < Dhex; block++) {
            // Each output byte XORs one block of BL consecutive bytes; with BL 8, result[1] is
            // source[8] ^ ... ^ source[15].
            result[block] = source[block*BL];
            for (int byteNb = 1; byteNb < BL; byteNb++) {
                result[block] = (byte) (result[block] ^ source[block*BL + byteNb]);
            }
        }
        return TruncateHelper.truncate(result, digits, true);
    }

    /**
     * Uses the SpongyCastle provider "SC"; any exception, such as a missing provider, yields null,
     * so callers must null-check the result.
     */
    protected static byte[] hmacSha256(byte[] key, byte[] data) {
        byte[] result = null;
        try {
            Mac mac = Mac.getInstance("HmacSHA256", "SC");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            result = mac.doFinal(data);
        } catch (Exception x) {}
        return result;
    }

    /**
     * PBKDF2 with HMAC-SHA256 producing 256 bits, a 32-byte AES key; the same PIN, salt and
     * iteration count always give the same key, which is what lets decryption rebuild it.
     */
    private static byte[] deriveKey(String password, byte[] salt, int iterations) {
        byte[] pwdBytes;
        try {
            pwdBytes = password.getBytes("UTF-8");
        } catch (Exception e) {
            pwdBytes = password.getBytes();
        }
        PKCS5S2ParametersGenerator pg = new PKCS5S2ParametersGenerator(new SHA256Digest());
        pg.init(pwdBytes, salt, iterations);
        return ((KeyParameter) pg.generateDerivedParameters(256)).getKey();
    }

    /**
     * Rounds the length up to a multiple of blockSize and fills the gap with 11s; for example, 20
     * bytes at block size 32 become 32 bytes ending in twelve 11s, and a length already on a
     * multiple is unchanged. blockSize must be positive.
     */
    protected static byte[] padToBlockSize(byte[] data, int blockSize) {
        byte[] result;
        int len = data.length;
        while (len % blockSize != 0) len++;
        result = new byte[len];
        Arrays.fill(result, (byte) 11);
        System.arraycopy(data, 0, result, 0, data.length);
        return result;
    }

    /**
     * Strips all trailing 11s, then restores one if the remaining length is odd; even-length
     * content not ending in 11 comes back exactly, for example 20 data bytes plus 12 padding bytes
     * give 20.
     */
    protected static byte[] removePadding(byte[] data) {
        int len = data.length;
        byte VT = 11;
        while (len > 0 && data[len - 1] == VT) len--;
        if (len % 2 == 1) len++; // remove paddings by bloc of 2
        byte[] result = new byte[len];
        System.arraycopy(data, 0, result, 0, len);
        return result;
    }

    public static byte[] sha256(byte[] source) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(source);
            return md.digest();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Base64.DEFAULT inserts line breaks, so the result ends with a newline.
     */
    public static String sha256Base64(byte[] source) {
        try {
            return Base64.encodeToString(sha256(source), Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An empty key, salt or PIN gives null; salt itself must not be null.
     */
    public static byte[] encryptWithPassword(String pin, byte[] salt, byte[] decryptedKey) {
        if (decryptedKey == null || decryptedKey.length == 0) return null;
        if (salt.length == 0) return null;
        if (pin == null || pin.isEmpty()) return null;
        PayLog.logInfo("PCKey", "=== regular: generating KEK...");
        // 32 is a multiple of the 16-byte AES block, so NoPadding encryption always receives whole
        // blocks.
        int keyLen = 32;
        byte[] kek = deriveKey(pin, salt, 2000);
        PayLog.logInfo("PCKey", "=== regular: done");

        byte[] encKey = padToBlockSize(decryptedKey, keyLen);
        try {
            SecretKeySpec secretKey = new SecretKeySpec(kek, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            PayLog.logInfo("PCKey", "=== regular: ciphering...");
            byte[] encKeyAndHmac = cipher.doFinal(encKey);
            PayLog.logInfo("PCKey", "=== regular: done");
            if (encKeyAndHmac == null) return null;
            PayLog.logInfo("PCKey", "=== regular: encrypt_data_with_password::encryptedKey = " + HexUtils.toHex(encKeyAndHmac));
            // The HMAC covers the padded plaintext, not the ciphertext, under the same KEK, which
            // is what decryptWithPassword checks; the output is ciphertext then HMAC, for example
            // 32 + 32 = 64 bytes for a 20-byte key.
            byte[] hMac = hmacSha256(kek, encKey);
            if (hMac == null) return null;
            PayLog.logInfo("PCKey", "=== regular: encrypt_data_with_password::HMAC = " + HexUtils.toHex(hMac));
            byte[] encKeyWithHmac = new byte[encKeyAndHmac.length + hMac.length];
            System.arraycopy(encKeyAndHmac, 0, encKeyWithHmac, 0, encKeyAndHmac.length);
            System.arraycopy(hMac, 0, encKeyWithHmac, encKeyAndHmac.length, hMac.length);
            return encKeyWithHmac;
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] decryptWithPassword(String pin, byte[] salt, byte[] dataToDecrypt) {
        // At least one 32-byte block plus the 32-byte trailing HMAC is required, hence 64.
        if (dataToDecrypt == null || dataToDecrypt.length < 32 * 2) return null;
        if (salt.length == 0) return null;
        if (pin == null || pin.isEmpty()) return null;

        PayLog.logInfo("PCKey", "=== regular: decrypt_data_with_password::data_to_decrypt = " + HexUtils.toHex(dataToDecrypt));

        byte[] kek = deriveKey(pin, salt, 2000);
        byte[] encryptedData = new byte[dataToDecrypt.length - 32];
        System.arraycopy(dataToDecrypt, 0, encryptedData, 0, dataToDecrypt.length - 32);
        byte[] hmacToCheck = new byte[32];
        System.arraycopy(dataToDecrypt, dataToDecrypt.length - 32, hmacToCheck, 0, 32);
        PayLog.logInfo("PCKey", "=== regular: decrypt_data_with_password::check_hmac = " + HexUtils.toHex(hmacToCheck));
        PayLog.logInfo("PCKey", "=== regular: decrypt_data_with_password::encrypted_data = " + HexUtils.toHex(encryptedData));
        try {
            SecretKeySpec secretKey = new SecretKeySpec(kek, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            // Ciphertext that is not a multiple of 16 bytes makes doFinal throw, which ends in
            // null.
            byte[] decryptedData = cipher.doFinal(encryptedData);
            if (decryptedData == null) return null;
            byte[] calcHmac = hmacSha256(kek, decryptedData);
            if (calcHmac == null) return null;
            if (PayLog.traceEnabled) {
                PayLog.logInfo("PCKey", "=== regular: decrypt_data_with_password::calculated hmac = " + HexUtils.toHex(calcHmac));
            }
            // A wrong PIN or salt yields a different KEK, so the HMAC differs and null is returned
            // rather than wrong key bytes.
            if (!Arrays.equals(hmacToCheck, calcHmac)) return null;
            // Padding is removed only after verification, because the HMAC was computed over the
            // padded form.
            decryptedData = removePadding(decryptedData);
            return decryptedData;
        } catch (Exception e) {
            return null;
        }
    }

}
