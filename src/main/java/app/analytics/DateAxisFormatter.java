package app.analytics;

import com.valritix.mbcphone.application.MBSClient;

import app.account.PaymentFormatUtils;

import java.util.List;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Chart date formatter. Maps an x value to a date of the list and formats it as day
 * or month name, depending on unit.
 */
public class DateAxisFormatter extends ValueFormatter {

    public enum Unit {
        DAY, MONTH
    }

    private Unit unit;
    private List<Long> dates;

    public DateAxisFormatter(Unit unit, List<Long> dates) {
        this.unit = unit;
        this.dates = dates;
    }

    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        // check value and date corresponding logic
        boolean canResolveValue = Float.compare((value % 2), 0.0f) == 0 &&
                (int)value >= 0 &&
                (int)(value / 2) < dates.size();

        if (dates.isEmpty() || !canResolveValue) {
            return "";
        }

        // x values are date indices multiplied by 2
        String[] formattedDate = PaymentFormatUtils.formatDateParts(
                dates.get((int)(value / 2)));
        switch (unit) {
            case DAY:
                return formattedDate[0];
            case MONTH:
                // Index 0 of the parts is used as the day label, and index 1 is parsed as a month
                // number.
                return PaymentFormatUtils.getMonthName(MBSClient.getInstance(),
                        Integer.parseInt(formattedDate[1]));
            default:
                return "";
        }
    }
}
