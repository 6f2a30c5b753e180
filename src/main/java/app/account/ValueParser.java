/*
 * Converts loosely typed values to Double, Integer, Long or String with a caller-supplied default.
 * Strings go through the parse methods: parseLocaleDouble and parseLocaleAmount read the locale
 * held by AmountFormatter, while the float, int, long and server-double parsers use Java's fixed
 * formats. The parse methods return the default instead of throwing when input is empty or cannot
 * be parsed.
 */
package app.account;

import android.text.TextUtils;

import java.text.NumberFormat;

public class ValueParser {
    /**
     * Long and Integer widen to double, a Double passes through, and null or any other type such
     * as Float returns defVal.
     */
    public static Double asDouble(Object value, Double defVal) {
        if (value instanceof String) {
            return parseLocaleDouble((String) value, defVal);
        } else if (value instanceof Long) {
            return ((Long) value).doubleValue();
        } else if (value instanceof Integer) {
            return ((Integer) value).doubleValue();
        } else if (value instanceof Double) {
            return (Double) value;
        }
        return defVal;
    }

    /**
     * A Double is truncated toward zero, so 2.9 gives 2 and -2.9 gives -2; a Long is range-checked
     * by longToInt.
     */
    public static Integer asInt(Object value, Integer defVal){
        if (value instanceof String)
            return parseLocaleInt((String) value, defVal);
        else if (value instanceof Long){
            return longToInt((Long) value, defVal);
        } else if (value instanceof Integer){
            return (Integer) value;
        } else if (value instanceof Double){
            return ((Double) value).intValue();
        }
        return defVal;
    }

    /**
     * The bounds are exclusive, so Integer.MIN_VALUE and Integer.MAX_VALUE themselves also return
     * defVal.
     */
    public static Integer longToInt(Long value, Integer defVal) {
        return value > Integer.MIN_VALUE && value < Integer.MAX_VALUE ? value.intValue() : defVal;
    }

    /**
     * Dots become the locale's decimal separator and slashes and spaces are stripped before
     * parsing; with a comma separator "1 234.5" becomes "1234,5" and parses to 1234.5.
     * NumberFormat stops at the first character it cannot read, so trailing text is ignored.
     */
    public static Double parseLocaleAmount(String value, Double defVal){
        if (TextUtils.isEmpty(value)) return defVal;
        Double res = defVal;
        try {
            res = NumberFormat.getNumberInstance(AmountFormatter.locale).parse(normalizeDecimal(value)
                    .replaceAll("[/ ]", "")).doubleValue();
        } catch (Exception e) {
            new StringBuilder().append("getLocaleAmountVal: failed parse value: ").append(value); //L10N not needed
        }
        return res;
    }

    public static Double parseLocaleDouble(String value, Double defVal){
        if (TextUtils.isEmpty(value)) return defVal;
        Double res = defVal;
        try {
            res = NumberFormat.getNumberInstance(AmountFormatter.locale).parse(normalizeDecimal(value)).doubleValue();
        } catch (Exception e) {
            new StringBuilder().append("getLocaleDoubleVal: failed parse value: ").append(value); //L10N not needed
        }
        return res;
    }

    public static Float parseLocaleFloat(String value, Float defVal){
        if (TextUtils.isEmpty(value)) return defVal;
        Float res = defVal;
        try {
            // Float.parseFloat reads a dot decimal whatever the locale.
            res = Float.parseFloat(value);
        } catch (Exception e) {
            new StringBuilder().append("getLocaleFloatVal: failed parse value: ").append(value); //L10N not needed
        }
        return res;
    }

    public static Integer parseLocaleInt(String value, Integer defVal){
        if (TextUtils.isEmpty(value)) return defVal;
        Integer res = defVal;
        try {
            // Integer.parseInt accepts only an optional sign and digits, so "1.0" or "1 000"
            // returns defVal.
            res = Integer.parseInt(value);
        } catch (Exception e) {
            new StringBuilder().append("getLocaleIntVal: failed parse value: ").append(value); //L10N not needed
        }
        return res;
    }

    public static Long parseLocaleLong(String value, Long defVal){
        if (TextUtils.isEmpty(value)) return defVal;
        Long res = defVal;
        try {
            res = Long.parseLong(value);
        } catch (Exception e) {
            new StringBuilder().append("getLocaleLongVal: failed parse value: ").append(value); //L10N not needed
        }
        return res;
    }

    private static String normalizeDecimal(String value) {
        // Swaps every dot for the locale's separator so that dot decimals parse with a locale
        // NumberFormat.
        return value.replace('.', AmountFormatter.getDecimalSeparator());
    }

    public static Long asLong(Object value, Long defVal){
        if (value instanceof String)
            return parseLocaleLong((String) value, defVal);
        else if (value instanceof Long)
            return (Long) value;
        else if (value instanceof Integer){
            return ((Integer) value).longValue();
        } else if (value instanceof Double) {
            // A Double is truncated toward zero, as in asInt.
            return ((Double) value).longValue();
        }
        return defVal;
    }

    /** returns Double if  parseable */
    public static Double parseServerDouble(String value, Double defval) {
        // Double.parseDouble always expects a dot decimal whatever the locale.
        if (!TextUtils.isEmpty(value)) {
            try {
                return Double.parseDouble(value);
            } catch (Exception e) {
                new StringBuilder().append("getServerDoubleVal: failed parse value: ").append(value);
                return defval;
            }
        }
        return defval;
    }


    public static String asString(Object value, String defVal) {
        // Any non-null value, numbers included, becomes its toString text.
        return value != null ? value.toString() : defVal;
    }
}
