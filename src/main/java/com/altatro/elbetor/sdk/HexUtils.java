/*
 * Converts between bytes and lowercase hex and turns longs into minimal big-endian bytes for
 * building and logging TLV messages.
 */
package com.altatro.elbetor.sdk;

import java.nio.ByteBuffer;

final class HexUtils {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Big-endian with leading zero bytes stripped: 300 gives {0x01, 0x2C}, and 0 gives an empty
     * array.
     */
    public static byte[] toBytes(Long l) {
        return stripLeadingZeros(ByteBuffer.allocate(8).putLong(l).array());
    }

    public static String toHex(byte[] rawData) {
        if (rawData == null) return null;
        char[] result = new char[2 * rawData.length];
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rawData.length; i++) {
            int v = rawData[i] & 0xFF;
            sb.append(HEX_DIGITS[v >>> 4]); // 4 left bits
            sb.append(HEX_DIGITS[v & 0x0F]); // 4 right bits
        }
        return sb.toString();
    }

    public static byte[] fromHex(String hexString) {
        // Returns null unless the string consists of one or more whole hex pairs, in either letter
        // case.
        if (hexString == null || !hexString.matches("([0-9a-fA-F]{2})+")) return null;
        int len = hexString.length();
        byte[] result = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            result[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i+1), 16));
        }

        return result;
    }

    /**
     * An all-zero array yields an empty result.
     */
    private static byte[] stripLeadingZeros(byte[] array) {
        int i = 0;
        while (i < array.length && array[i] == 0) i++;
        byte[] result = new byte[array.length - i];
        System.arraycopy(array, i, result, 0, result.length);
        return result;
    }
}
