/*
 * Builds binary request messages as a run of TLV records, each a one-byte tag, a four-byte
 * big-endian length and the value bytes. Each build method hex-encodes its records in a fixed
 * order, concatenates the text and decodes it back with HexUtils.fromHex. Because toHex(null) is
 * null and StringBuilder appends it as "null", any record with an empty value, such as a time of
 * 0, makes fromHex reject the string and the whole request null.
 */
package com.altatro.elbetor.sdk;

import java.nio.ByteBuffer;

class TlvEncoder {
    /**
     * Strings are turned into bytes with the platform default charset; unlike the transaction
     * builders, the fingerprint is not optional here.
     */
    protected static byte[] buildAuthFingerprintRequest(KeyBase key, String deviceFingerPrint, long tInSeconds) {
        StringBuilder sb = new StringBuilder();
        sb.append(HexUtils.toHex(systemIdTlv(key.getKeyIdSystem().getBytes())));
        sb.append(HexUtils.toHex(userIdTlv(key.getUserId().getBytes())));
        sb.append(HexUtils.toHex(fingerPrintTlv(deviceFingerPrint.getBytes())));
        sb.append(HexUtils.toHex(tTlv(HexUtils.toBytes(tInSeconds))));
        return HexUtils.fromHex(sb.toString());
    }

    protected static byte[] buildTransactionRequest(Transaction transaction, String deviceFingerPrint, long tInSeconds) {
        StringBuilder sb = new StringBuilder();
        sb.append(HexUtils.toHex(transactionDataTlv(transaction.getConfirmationData())));
        sb.append(HexUtils.toHex(userIdTlv(transaction.getPayee().getBytes())));
        // The fingerprint record is omitted, not sent empty, when the fingerprint is null or
        // empty.
        if (deviceFingerPrint != null && !deviceFingerPrint.isEmpty()) {
            sb.append(HexUtils.toHex(fingerPrintTlv(deviceFingerPrint.getBytes())));
        }
        sb.append(HexUtils.toHex(tTlv(HexUtils.toBytes(tInSeconds))));
        return HexUtils.fromHex(sb.toString());
    }

    protected static byte[] buildTransactionDataRequest(Transaction transaction, String deviceFingerPrint, String realConfirmationData, long tInSeconds) {
        StringBuilder sb = new StringBuilder();
        sb.append(HexUtils.toHex(transactionDataTlv(transaction.getConfirmationPayload(realConfirmationData))));
        sb.append(HexUtils.toHex(userIdTlv(transaction.getPayee().getBytes())));
        if (deviceFingerPrint != null && !deviceFingerPrint.isEmpty()) {
            sb.append(HexUtils.toHex(fingerPrintTlv(deviceFingerPrint.getBytes())));
        }
        sb.append(HexUtils.toHex(tTlv(HexUtils.toBytes(tInSeconds))));
        return HexUtils.fromHex(sb.toString());
    }

    protected static byte[] buildTransactionIdRequest(String transactionId, long tInSeconds) {
        StringBuilder sb = new StringBuilder();
        sb.append(HexUtils.toHex(transactionIdTlv(transactionId.getBytes())));
        sb.append(HexUtils.toHex(tTlv(HexUtils.toBytes(tInSeconds))));
        return HexUtils.fromHex(sb.toString());
    }

    protected static byte[] buildStatusRequest(KeyBase key, String statuses, long tInSeconds) {
        StringBuilder sb = new StringBuilder();
        sb.append(HexUtils.toHex(userIdTlv(key.getUserId().getBytes())));
        // One status record per comma-separated entry, in order; split drops trailing empty
        // entries, so "A,B," gives two records, but the empty middle entry in "A,,B" makes the
        // request null.
        String[] statusArray = statuses.split(",");
        for (int i = 0; i < statusArray.length; i++) {
            sb.append(HexUtils.toHex(transactionStatusTlv(statusArray[i].getBytes())));
        }
        sb.append(HexUtils.toHex(tTlv(HexUtils.toBytes(tInSeconds))));
        return HexUtils.fromHex(sb.toString());
    }

    protected static byte[] buildPublicKeyRequest(KeyBase key, String signedPublicKey, long tInSeconds) {
        StringBuilder sb = new StringBuilder();
        sb.append(HexUtils.toHex(systemIdTlv(key.getKeyIdSystem().getBytes())));
        sb.append(HexUtils.toHex(userIdTlv(key.getUserId().getBytes())));
        sb.append(HexUtils.toHex(publicKeyTlv(signedPublicKey.getBytes())));
        sb.append(HexUtils.toHex(tTlv(HexUtils.toBytes(tInSeconds))));
        return HexUtils.fromHex(sb.toString());
    }

    /**
     * Returns null for a null or empty value; otherwise the record is value length + 5 bytes, for
     * example a 2-byte value under tag 0x14 encodes as 14 00 00 00 02 followed by the two bytes.
     */
    private static byte[] encodeTlv(byte tagByte, byte[] value) {
        if (value == null || value.length == 0) return null;
        byte[] all = new byte[value.length + 5];
        all[0] = tagByte;
        // ByteBuffer writes big-endian by default, so the most significant length byte goes first.
        byte[] len = ByteBuffer.allocate(4).putInt(value.length).array();
        all[1] = len[0];
        all[2] = len[1];
        all[3] = len[2];
        all[4] = len[3];
        for (int i = 0; i < value.length; i++) {
            all[i+5] = value[i];
        }
        return all;
    }

    /**
     * Logs the tag name, record length and hex; null records are skipped.
     */
    private static void logTlv(String tagName, byte[] result) {
        if (result == null) return;
        PayLog.logInfo("TLV", String.format("=== TLV for tag %s (%s): %s", tagName, result.length, HexUtils.toHex(result)));
    }

    /**
     * Every public *Tlv helper pairs one fixed tag byte with encodeTlv and logs the record under
     * its label.
     */
    public static byte[] fingerPrintTlv(byte[] value) {
        byte[] result = encodeTlv((byte)0x13, value);
        logTlv("FingerPrint", result);
        return result;
    }

    public static byte[] publicKeyTlv(byte[] value) {
        byte[] result = encodeTlv((byte)0x21, value);
        logTlv("PublicKey", result);
        return result;
    }

    public static byte[] systemIdTlv(byte[] value) {
        byte[] result = encodeTlv((byte)0x16, value);
        logTlv("SystemId", result);
        return result;
    }

    /**
     * The time value comes from HexUtils.toBytes, so its length varies: 300 gives a 2-byte value
     * and the record 14 00000002 012C.
     */
    public static byte[] tTlv(byte[] value) {
        byte[] result = encodeTlv((byte)0x14, value);
        logTlv("T", result);
        return result;
    }

    public static byte[] transactionDataTlv(byte[] value) {
        byte[] result = encodeTlv((byte)0x11, value);
        logTlv("TransactionData", result);
        return result;
    }

    public static byte[] transactionIdTlv(byte[] value) {
        byte[] result = encodeTlv((byte)0x15, value);
        logTlv("TransactionId", result);
        return result;
    }

    public static byte[] transactionStatusTlv(byte[] value) {
        byte[] result = encodeTlv((byte)0x19, value);
        logTlv("TransactionStatus", result);
        return result;
    }

    public static byte[] userIdTlv(byte[] value) {
        byte[] result = encodeTlv((byte)0x12, value);
        logTlv("UserId", result);
        return result;
    }

}
