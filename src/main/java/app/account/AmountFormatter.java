/*
 * Formats monetary amounts as text, using the decimal separator from Locale.ROOT's symbols and a
 * space as the grouping separator. format, formatDefault, formatWithDigits and formatWithPrefix
 * all route into formatAmount, which builds a fresh DecimalFormat on each call, so no formatter
 * state is shared between calls. Helpers also produce two-decimal strings and minor-unit counts
 * through ValueParser.
 */
package app.account;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class AmountFormatter
{
    public static final Locale locale = Locale.ROOT;
    public static final char decimalSeparator = DecimalFormatSymbols.getInstance(AmountFormatter.locale)
            .getDecimalSeparator();

    /**
     * Dash placeholder used by callers for a missing amount; the short and long variants are sized
     * for two and four decimals.
     */
    private static String dashPlaceholder = "--" + decimalSeparator + "--";

    private static String dashPlaceholderShort = "0" + decimalSeparator + "00";
    private static String dashPlaceholderLong = "--" + decimalSeparator + "----";

    public static String format(double amount) {
        return formatWithPrefix(amount, null);
    }

    public static String formatWithDigits(double value, int intDigits, int fractionDigits) {
        return formatAmount(value, null, intDigits, fractionDigits);
    }

    public static String formatWithPrefix(double amount, String strPrefix) {
        return formatAmount(amount, strPrefix, -1, -1);
    }

    /**
     * The pattern "#0.00" gives at least one integer digit and two fraction digits; -1 for either
     * count keeps the pattern's default. Digits are grouped by three with spaces, so 1234567.5
     * becomes "1 234 567.50" with a dot separator.
     */
    public static String formatAmount(double amount, String strPrefix, int nIntDigits, int nFractionDigits) {

        DecimalFormat formater = new DecimalFormat("#0.00");

        formater.setGroupingUsed(true);
        formater.setGroupingSize(3);

        if (nIntDigits != -1)
            formater.setMaximumIntegerDigits(nIntDigits);

        if (nFractionDigits != -1)
            formater.setMinimumFractionDigits(nFractionDigits);

        DecimalFormatSymbols formatSymbols = formater.getDecimalFormatSymbols();

        formatSymbols.setDecimalSeparator(decimalSeparator);
        formatSymbols.setGroupingSeparator(' ');

        formater.setDecimalFormatSymbols(formatSymbols);


        String amountStr = formater.format(amount);

        // The prefix is added only for nonzero amounts, so zero is shown bare as "0.00".
        if (strPrefix != null && amount != 0)
            return strPrefix.concat(amountStr);

        return amountStr;
    }

    public static String formatDefault(double amount) {
        return formatWithPrefix(amount, null);
    }

/* 4 decimals */

    public static String format4Decimals(double amount) {
        // Negative amounts show the placeholder "--.----" instead of a number.
        if (amount < 0)
            return dashPlaceholderLong;

        DecimalFormat decimalFormat = new DecimalFormat("#0.0000");
        DecimalFormatSymbols symbols = decimalFormat.getDecimalFormatSymbols();
        symbols.setDecimalSeparator(decimalSeparator);
        decimalFormat.setDecimalFormatSymbols(symbols);
        
        return decimalFormat.format(amount);
    }

    public static String getDashPlaceholder() {
        return dashPlaceholder;
    }

    public static char getDecimalSeparator() {
        return AmountFormatter.decimalSeparator;
    }

    public static String formatTwoDecimals(Double value) {
        if (value == null) return null;
        return String.format(AmountFormatter.locale, "%.2f", value);
    }

    public static String formatString(String source) {
        return formatTwoDecimals(ValueParser.asDouble(source, null));
    }

    public static long toMinorUnits(double aVal) {
        // Formats to two decimals and removes the dot; for example, 12.5 becomes "12.50", then
        // "1250", then 1250.
        return ValueParser.parseLocaleLong(formatTwoDecimals(aVal).replace(".",""), 0L);
    }
}
