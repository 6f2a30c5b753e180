package app.analytics;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;

import java.text.DecimalFormat;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
* Barchart amount formatter. Split amount into group and format as natural number with single
* fraction digit within group in accordance with locale. Group boundaries is a power of 10
* with step 3.
* */
public class AmountFormatter extends ValueFormatter {

    public enum Scale {
        LESS_THOUSAND,
        THOUSANDS,
        MILLIONS
    }

    /**
     * Both patterns are read once, at class initialisation, and each receives the formatted number
     * as its only argument.
     */
    private static final String thousandPattern =
            MBSClient.getInstance().getString(R.string.amount_thousand_pattern);
    private static final String millionPattern =
            MBSClient.getInstance().getString(R.string.amount_million_pattern);

    /**
     * Setting the minimum fraction digits to 0 overrides the "0.0" pattern, so 2000 / 1000 prints
     * "2" and 1500 / 1000 prints "1.5". Grouping is off, so no separators appear.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("#0.0");
    static {
        decimalFormat.setGroupingUsed(false);
        decimalFormat.setMinimumFractionDigits(0);
        decimalFormat.setMaximumFractionDigits(1);
    }

    /**
     * The value is divided by its scale, then rounded to one digit. For example, 1234 becomes
     * "1.2" in the thousand pattern, 2500000 becomes "2.5" in the million pattern, and -1500
     * becomes "-1.5" in the thousand pattern.
     */
    private static String formatValue(float value) {
        Scale scale = scaleOf(value);
        float scaleCoef = divisorOf(scale);
        String amount = decimalFormat.format(value / scaleCoef);

        switch (scale) {
            case THOUSANDS:
                return String.format(thousandPattern, amount);
            case MILLIONS:
                return String.format(millionPattern, amount);
            case LESS_THOUSAND:
            default:
                return amount;
        }
    }

    /**
     * Check value to assign it into one of groups: less then 1000, thousands, millions.
     * @param value amount to check
     * @return value group
     */
    public static Scale scaleOf(float value) {
        // Magnitude decides the scale, and the bounds are inclusive, so exactly 1000 is THOUSANDS.
        // Float.compare ranks NaN above every number, so NaN lands in MILLIONS.
        if (Float.compare(Math.abs(value), 1e+6f) >= 0) {
            return Scale.MILLIONS;
        }

        if (Float.compare(Math.abs(value), 1000f) >= 0) {
            return Scale.THOUSANDS;
        }

        return Scale.LESS_THOUSAND;
    }

    /**
     * Get divisor for given scale
     * @param scale value scale
     * @return divisor
     */
    public static float divisorOf(Scale scale) {
        // LESS_THOUSAND keeps the divisor of 1, which leaves the value unchanged.
        float divisor = 1f;
        switch (scale) {
            case THOUSANDS:
                divisor = 1000f;
                break;

            case MILLIONS:
                divisor = 1000_000f;
                break;
        }
        return divisor;
    }

    @Override
    public String getFormattedValue(float value) {
        return formatValue(value);
    }
}
