/*
 * Static helpers: JSON field readers that return a fallback of 0, -1 or null instead of throwing,
 * an integer parser that keeps only digits, in-place byte reversal, millisecond-to-second
 * conversion, and a check for a Russian, Belarusian or Ukrainian default locale.
 */
package com.altatro.elbetor.sdk;

import java.util.Locale;

import org.json.JSONObject;

class Utils {

    protected static int getIntOrZero(JSONObject json, String key) {
        int result = 0;
        try {
            // A missing key, a JSON null, or a value getInt can't convert all give 0.
            if (!json.has(key) || json.isNull(key)) {
                result = 0;
            }
            else {
                result = json.getInt(key);
            }
        }
        catch (Exception ignore) {}

        return result;
    }

    public static final long millisToSeconds(long millis) {
        // Integer division truncates: 1999 ms gives 1 s.
        return millis/1000L;
    }

    protected static boolean isCyrillicLocale() {

        String language = Locale.getDefault().getLanguage();
        return language.equalsIgnoreCase("ru") || language.equalsIgnoreCase("be") || language.equalsIgnoreCase("uk");
    }

    public static byte[] reverseBytes(byte[] data){
        // Swaps in place and returns the same array. In an odd-length array the middle byte stays
        // put.
        for (int left = 0, right = data.length - 1; left < right; left++, right--) {
            // exchange the first and last
            byte temp = data[left];
            data[left] = data[right];
            data[right] = temp;
        }
        return data;
    }

    public static int parseSignedInt(String s) {

        int result = -1;

        try {
           // Non-digits are stripped before parsing, so "-12" parses as 12 and "a3b4" as 34. Null,
           // no digits, or a number beyond int range all give -1.
           result = Integer.parseInt(s.replaceAll("[\\D]", ""));
        }  catch(Exception e) {
        }

        // The sign is restored only for a leading '-': "-12" ends as -12, while "x-12" stays 12.
        if (s != null && s.length() > 0 && s.charAt(0) == '-' && result > 0) {
            result *= -1;
        }

        return result;
    }

    protected static int getIntOrMinusOne(JSONObject json, String key) {
        int result = -1;
        try {
            // Same rules as getIntOrZero, with -1 as the fallback.
            if (!json.has(key) || json.isNull(key)) {
                result = -1;
            }
            else {
                result = json.getInt(key);
            }
        }
        catch (Exception ignore) {}

        return result;
    }

    protected static String getStringOrNull(JSONObject json, String key) {
        String result = null;
        try {
            if (!json.has(key) || json.isNull(key)) {
                result = null;
            }
            else {
                result = json.getString(key);
            }

            if (result != null) {
                // The literal text "null", in any case, is also treated as missing.
                if (result.equalsIgnoreCase("null")) result = null;
            }
        }
        catch (Exception ignore) {}

        return result;
    }
}
