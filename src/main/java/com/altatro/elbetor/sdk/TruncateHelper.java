/*
 * Turns raw bytes into a fixed-length decimal string. resolveDigits picks the length from a key
 * type, and truncate reads the bytes as a number and keeps its last digits, left-padded with
 * zeros.
 */
package com.altatro.elbetor.sdk;

import java.nio.ByteBuffer;

class TruncateHelper {

    protected static int resolveDigits(int keyType, boolean isAuthToken) {
        // By default, auth tokens get 1 digit and other tokens 32. Types 6 to 9 force 4 digits and
        // type 10 forces 5, whatever the flag.
        int digits = (isAuthToken ? 1 : 32);
        switch (keyType) {

            case 6:
            case 7:
            case 8:
            case 9:
                digits = 4;
                break;

            case 10:
                digits = 5;
                break;
        }

        return digits;
    }

    private static long convertHexToLong(String hexVal)
    {
        hexVal = hexVal.toUpperCase();
        String hex = hexVal;
        String digits = "0123456789ABCDEF"; //String of the digits
        long decval = 0;
        for (int i=0;i<hex.length();i++)
        {
            // Accumulates in base 16: "1F" gives 16*1+15 = 31. Input longer than 16 hex digits
            // wraps around in long arithmetic.
            decval = 16*decval + digits.indexOf(hex.charAt(i));
        }
        return decval;
    }

    private static String leftPad(String input, int size, char paddingChar) {
        // Right-aligns the input in a field of size characters, then turns every space into the
        // pad character: "42" with size 5 gives "00042".
        return String.format("%1$" + size + "s", input).replace(' ', paddingChar);
    }

    protected static String truncate(byte[] hmacResult, int digits, boolean isAuthToken) {

        // A first byte equal to the character 'L' is zeroed in the caller's own array.
        if (hmacResult[0] == 'L') {
            hmacResult[0] = 0;
        }

        PayLog.logInfo("TruncateHelper", "=== P length: " + hmacResult.length);

        long offset;
        if (isAuthToken) {
            byte[] longByteArray = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};

            // Bytes are right-aligned into eight big-endian bytes, so 3 input bytes fill positions
            // 5 to 7. More than 8 bytes gives a negative index and throws.
            for (int i = 0; i < hmacResult.length; i++) {
                longByteArray[longByteArray.length - hmacResult.length + i] = hmacResult[i];
            }

            PayLog.logInfo("TruncateHelper", "=== Plong length: " + longByteArray.length);

            offset = ByteBuffer.wrap(longByteArray).getLong();
            // Shifting left and then logically right clears the sign bit, so this value is never
            // negative.
            offset = offset << 1 >>> 1;

            PayLog.logInfo("TruncateHelper", "=== DT computed");
        }
        else {
            offset = convertHexToLong(HexUtils.toHex(hmacResult));
        }

        String padded = leftPad(String.valueOf(offset), digits, '0');
        // Keeps the last digits characters: with 4 digits, 1234567 gives "4567" and 12 gives
        // "0012".
        String result = padded.substring(padded.length() - digits);

        PayLog.logInfo("TruncateHelper", "=== result length: " + result.length());

        return result;
    }
}
