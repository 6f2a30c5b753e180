/*
 * Formats and parses millisecond timestamps as day, month and time strings, validates typed dates
 * in dd.MM.yyyy form, and computes calendar differences and lists of days and months. formatDate
 * and parseDate both work in UTC and shift by the server offset read from the foreground card, in
 * opposite directions, so a string formatted here parses back to the same instant. The static
 * block must run before any validation call, because it builds the patterns that isValidDateString
 * and isNonLeapYear use. monthDiff and periodDiff compare fields in the device's default time
 * zone, while the range builders step a UTC calendar.
 */
package app.account;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.valritix.mbcphone.application.MBSClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("SimpleDateFormat")
public class DateUtils {

    /**
     * Input mask with one underscore per character of a dd.MM.yyyy date, ten characters in all.
     */
    public static String datePlaceholder;
    /**
     * Matches each prefix a user may have typed toward a date, with or without dots, so partial
     * input such as "3", "31." or "3112" is accepted while it is still being typed.
     */
    public static Pattern inputPattern;
    /**
     * Matches only a complete dd.MM.yyyy date with a four-digit year from 1900 to 2999; a 29th of
     * February passes here for any year and is checked separately.
     */
    private static Pattern fullDatePattern;
    static {
        /*
        regExp:
        ^[0123]{0,1}|                                                       - first symbol
        (0[1-9]{1}|[12]{1}[0-9]{1})|                                        - day without .
        3[01]{1}|
        (0[1-9]{1}|[12]{1}[0-9]{1})\\.[01]{0,1}|                            - day with .
        (0[1-9]{1}|[12]{1}[0-9]{1})[01]{0,1}|
        3[01]{1}\\.[01]{0,1}|
        3[01]{1}[01]{0,1}|
        (
        (0[1-9]{1}|[12]{1}[0-9]{1})\\.(0[1-9]{1}|1[012]{1})|                - day and month with .
        30\\.(0[13456789]{1})|
        30\\.(1[012]{1})|
        31\\.(0[13578]{1})|
        31\\.(1[02]{1})
        )[12]{0,1}|
        (
        (0[1-9]{1}|[12]{1}[0-9]{1})(0[1-9]{1}|1[012]{1})|                   - day and month without .
        30(0[13456789]{1})|
        30(1[012]{1})|
        31(0[13578]{1})|
        31(1[02]{1})
        )[12]{0,1}|
        (
        (0[1-9]{1}|[12]{1}[0-9]{1})\\.(0[1-9]{1}|1[012]{1})|                  - day and month with . and first year digit
        30\\.(0[13456789]{1})|
        30\\.(1[012]{1})|
        31\\.(0[13578]{1})|
        31\\.(1[02]{1})
        )\\.[12]{0,1}|
        (
        (0[1-9]{1}|[12]{1}[0-9]{1})\\.(0[1-9]{1}|1[012]{1})|                  - day and month with .
        30\\.(0[13456789]{1})|
        30\\.(1[012]{1})|
        31\\.(0[13578]{1})|
        31\\.(1[02]{1})
        )\\.(19[0-9]{0,2}|2[0-9]{1,3})|                                            - day and month with . and year
        (
        (0[1-9]{1}|[12]{1}[0-9]{1})(0[1-9]{1}|1[012]{1})|                      - day and month without .
        30(0[13456789]{1})|
        30(1[012]{1})|
        31(0[13578]{1})|
        31(1[02]{1})
        )(19[0-9]{0,2}|2[0-9]{1,3})$                                              - day and month without . and with year
         */
        String dayMonthWithDot = "(" + "(0[1-9]{1}|[12]{1}[0-9]{1})" + "\\." + "(0[1-9]{1}|1[012]{1})"
                + "|" + "30\\." + "0[13456789]{1}"
                + "|" + "30\\." + "1[012]{1}"
                + "|" + "31\\." + "0[13578]{1}"
                + "|" + "31\\." + "1[02]{1}" + ")";
        // Days 01 to 29 pair with any month, 30 with every month but 02, and 31 only with 01, 03,
        // 05, 07, 08, 10 and 12; this and dayMonthWithDot differ only in the dot between the two
        // pairs.
        String dayMonthWithoutDot = "(" + "(0[1-9]{1}|[12]{1}[0-9]{1})" + "(0[1-9]{1}|1[012]{1})"
                + "|30" + "0[13456789]{1}"
                + "|30" + "1[012]{1}"
                + "|31" + "0[13578]{1}"
                + "|31" + "1[02]{1}" + ")";
        // Alternatives cover, in order, a first day digit, a full day, a day followed by a dot or
        // a first month digit, a day and month followed by a first year digit, and a day and month
        // with one to four year digits; years must start with 19 or 2.
        String inputRegex = "^[0123]{0,1}|(0[1-9]{1}|[12]{1}[0-9]{1})|3[01]{1}|(0[1-9]{1}|[12]{1}[0-9]{1})\\.[01]{0,1}|(0[1-9]{1}|[12]{1}[0-9]{1})[01]{0,1}|3[01]{1}\\.[01]{0,1}|3[01]{1}[01]{0,1}|"
                + dayMonthWithDot + "[12]{0,1}|" + dayMonthWithoutDot + "[12]{0,1}|" + dayMonthWithDot + "\\.[12]{0,1}|"
                + dayMonthWithDot + "\\.(19[0-9]{0,2}|2[0-9]{1,3})|" + dayMonthWithoutDot
                + "(19[0-9]{0,2}|2[0-9]{1,3})$";
        //PATTERN for leap February 29
        String febregex = "^29\\.02\\.(19[0-9]{2}|2[0-9]{3})$";
        //fullDatePattern
        String regex2 = "^" + dayMonthWithDot + "\\.(19[0-9]{2}|2[0-9]{3})$";
        inputPattern = Pattern.compile(inputRegex);
        feb29Pattern = Pattern.compile(febregex);
        fullDatePattern = Pattern.compile(regex2);
        datePlaceholder = "__.__.____";
    }

    /**
     * Assigned in the static block above; giving this declaration an initializer would make it run
     * after that block and replace the compiled pattern.
     */
    private static Pattern feb29Pattern;

    /**
     * Returns true only for a 29.02 string whose year has 365 days: the year comes from the
     * pattern's group, is set on a calendar, and the actual maximum day of year is 366 only in
     * leap years. Any other string returns false, so isValidDateString rejects a date on this
     * check in that one case only.
     */
    private static boolean isNonLeapYear(String maybeValidDate){
        Matcher m = feb29Pattern.matcher(maybeValidDate);
        String year = null;
        if (m.find()){
            year = m.group(1);
        }
        if (year != null) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, Integer.valueOf(year));
            return cal.getActualMaximum(Calendar.DAY_OF_YEAR) <= 365;
        }
        return false;
    }


    public static String formatMonthYearSlash(Long t) {
        // A null timestamp yields the "--.----" placeholder rather than the two-digit slash form.
        return t == null ? emptyMonthPlaceholder() : DateUtils.formatDate(t, "MM/yy"); //L10N not needed
    }

    public static String formatDateOrPlaceholder(Long t) {
        return t == null ? emptyDatePlaceholder() : DateUtils.formatDay(t);
    }

    /**
     * Formats in UTC after adding the server offset, so the printed fields reflect the server's
     * clock rather than the device's time zone; a new SimpleDateFormat is built on every call.
     */
    public static String formatDate(long t, final String dateFormat) {
        SimpleDateFormat df = new SimpleDateFormat(dateFormat);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(new Date(t + getServerOffset()));
    }

    public static String formatDay(Long t) {
        return formatDate(t, "dd.MM.yyyy");
    }

    /**
     * Inverse of formatDate: parses the text as UTC and subtracts the server offset; returns null
     * instead of throwing when the text does not match the format.
     */
    public static Long parseDate(String dateString, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            date = df.parse(dateString);
        } catch (ParseException e) {
            return null;
        }

        return date.getTime() - getServerOffset();
    }

    /**
     * The offset is added to or subtracted from millisecond timestamps as it stands; it is read on
     * every call through the client singleton's foreground document card, so that state must exist
     * before any formatting or parsing.
     */
    public static int getServerOffset() {
        return MBSClient.getInstance().getForegroundState().getDocument().getCard().getServerTimeZone();
    }

    /**
     * Null or empty input is rejected first; then the full pattern must match the whole string,
     * and a 29th of February in a non-leap year is rejected last.
     */
    public static boolean isValidDateString(String maybeValidDate) {

        return !TextUtils.isEmpty(maybeValidDate) && fullDatePattern.matcher(maybeValidDate).matches() && !isNonLeapYear(maybeValidDate);

    }

    /**
     * Compares years first and returns their difference if they differ, otherwise the difference
     * of months; so December against January of the next year returns -1, and May against February
     * of the same year returns 3.
     */
    public static int monthDiff(long from, long to) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(from);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(to);

        int timeUnit = Calendar.YEAR;
        if (c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR)) {
            return c1.get(timeUnit) - c2.get(timeUnit);
        }

        timeUnit = Calendar.MONTH;
        if (c1.get(Calendar.MONTH) != c2.get(Calendar.MONTH)) {
            return c1.get(timeUnit) - c2.get(timeUnit);
        }
        return 0;
    }

    /**
     * Like monthDiff but falls through to the day of month, so the sign tells whether from's
     * calendar day is before, on or after to's; the 5th against the 9th of the same month returns
     * -4. Time of day is ignored.
     */
    public static int periodDiff(long from, long to) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(from);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(to);

        int timeUnit = Calendar.YEAR;
        if (c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR)) {
            return c1.get(timeUnit) - c2.get(timeUnit);
        }

        timeUnit = Calendar.MONTH;
        if (c1.get(Calendar.MONTH) != c2.get(Calendar.MONTH)) {
            return c1.get(timeUnit) - c2.get(timeUnit);
        }

        timeUnit = Calendar.DATE;

        return c1.get(timeUnit) - c2.get(timeUnit);
    }


    /**
     * The difference is truncated toward zero before the absolute value is taken, so instants 36
     * hours apart give 1 in either order.
     */
    public static long daysBetween(long t1, long t2) {
        long ms = t1 - t2;
        // 86400000L - количество миллисекунд в сутках
        return Math.abs(ms / 86400000L);
    }

    /**
     * Takes the date fields from the device's local calendar and returns midnight of that same
     * date in UTC, not local midnight.
     */
    public static long getTodayStart() {
        Calendar cal = Calendar.getInstance();

        return DateUtils.utcDateMillis(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
    }

    /**
     * Month is zero-based as in Calendar. The calendar starts at the current instant, which is why
     * the four calls below zero the time of day.
     */
    public static long utcDateMillis(int year, int month, int date) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.set(year, month, date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    public static String formatMonthYearDot(Long t) {
        return t == null ? emptyMonthPlaceholder() :formatDate(t, "MM.yyyy"); //L10N not needed
    }

    public static String formatDateTimeMinutes(Long t) {
        return t == null ? emptyDateTimePlaceholder() : formatDate(t, "dd.MM.yyyy HH:mm"); //L10N not needed
    }

    public static String formatDateTimeMillis(Long t) {
        return t == null ? emptyDateTimeMillisPlaceholder() : formatDate(t, "dd.MM.yyyy HH:mm:ss.SSS"); //L10N not needed
    }

    public static String formatDateTimeSeconds(Long t) {
        return t == null ? emptyDateTimePlaceholder() : formatDate(t, "dd.MM.yyyy HH:mm:ss"); //L10N not needed
    }

    /**
     * Adds from and then steps one day at a time in UTC while periodDiff says the current day is
     * not after to's day; from on a later day than to gives an empty list, and the same day gives
     * one element. Each element keeps from's time of day.
     */
    public static List<Long> daysRange(long from, long to) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(from);
        List<Long> dates = new ArrayList<>();
        while (periodDiff(cal.getTimeInMillis(), to) <= 0) {
            dates.add(cal.getTimeInMillis());
            cal.add(Calendar.DATE, 1);
        }
        return dates;
    }

    public static String emptyDatePlaceholder() {
        return "--.--.----"; //L10N not needed
    }

    public static String emptyMonthPlaceholder() {
        return "--.----"; //L10N not needed
    }

    public static String emptyDateTimePlaceholder() {
        return "--.--.---- --:--"; //L10N not needed
    }

    public static String emptyDateTimeMillisPlaceholder() {
        return "--.--.---- --:--:--.---"; //L10N not needed
    }

    /**
     * Returns UTC midnight of the last day of time's month, so any instant in February of a leap
     * year gives the 29th.
     */
    public static long endOfMonthMillis(long time) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(time);
        int monthEnd = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        return DateUtils.utcDateMillis(c.get(Calendar.YEAR), c.get(Calendar.MONTH), monthEnd);
    }

    /**
     * Starts at the end of from's month and appends each month end while monthDiff places it
     * before to's month, then appends to itself; from mid-January to the 10th of March yields the
     * ends of January and February and then to. When both fall in the same month the list holds
     * only to.
     */
    public static List<Long> monthsRange(long from, long to) {
        long mEnd = endOfMonthMillis(from);

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(mEnd);
        List<Long> dates = new ArrayList<>();
        while (monthDiff(mEnd, to) < 0) {
            dates.add(mEnd);
            // Adding a month to a month end can clamp the day, the 31st becoming the 28th or 30th,
            // so endOfMonthMillis re-derives the real end of the next month.
            cal.add(Calendar.MONTH, 1);
            mEnd = endOfMonthMillis(cal.getTimeInMillis());
        }
        dates.add(to);
        return dates;
    }

    /**
     * UTC midnight of the current UTC date, shifted forward by the server offset.
     */
    public static Long getTodayMillis() {
        //tricky calendar - we got offsets zero timed GMT-time:
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        //server time:
        return calendar.getTimeInMillis() + getServerOffset();
    }

    public static String formatTime(Long t) {
        return t == null ? emptyTimePlaceholder() : formatDate(t, "HH:mm"); //L10N not needed
    }

    public static String emptyTimePlaceholder() {
        return "--:--"; //L10N not needed
    }

    /**
     * One year back and one day forward from the local date, returned as UTC midnight, so the
     * earliest allowed day is the day after the same date a year ago.
     */
    public static long getMinAllowedDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -1);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return DateUtils.utcDateMillis(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Only values below 10 get a leading zero, so 7 gives "07" and 12 stays "12".
     */
    public static String padTwoDigits(int number) {
        String res = String.valueOf(number);
        if (number < 10) {
            res = "0" + res;
        }
        return res;
    }
}
