/*
 * Checks the formatters and parsers against fixed examples. One test formats and parses back, one
 * turns bad or empty input into the given default, one converts to minor units, and one writes
 * signed text into a real TextView that Robolectric provides.
 */
package app.account;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.valritix.mbcphone.structures.Currency;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The kit's amount rules as the screens use them: amounts shown with a space between thousands
 * and two decimals, read back from what a user typed, turned into kopecks for the server, and
 * written with their sign and the currency's sign.
 */
@RunWith(RobolectricTestRunner.class)
public class AmountRulesTest {

    @Test
    public void amountsAreShownGroupedWithTwoDecimalsAndReadBack() {
        String shown = AmountFormatter.format(1234567.5);
        assertEquals("1 234 567.50", shown);
        // Parsing the shown text, grouping spaces included, must give back exactly the starting
        // value.
        assertEquals(1234567.5, ValueParser.parseLocaleAmount(shown, null), 0);
        assertEquals("zero takes no sign", "0.00", AmountFormatter.formatWithPrefix(0, "-"));
        // A negative value is expected to show as a dash placeholder rather than a number.
        assertEquals("--.----", AmountFormatter.format4Decimals(-1));
    }

    @Test
    public void whatAUserTypesIsReadOrGivesTheDefault() {
        assertEquals(12.5, ValueParser.parseLocaleAmount("12.5", 0.0), 0);
        assertEquals(0.0, ValueParser.parseLocaleAmount("", 0.0), 0);
        assertEquals(-1.0, ValueParser.parseLocaleAmount("abc", -1.0), 0);
        assertEquals(Integer.valueOf(7), ValueParser.asInt("x", 7));
        assertEquals(2.5, ValueParser.parseServerDouble("2.5", null), 0);
    }

    @Test
    public void amountsBecomeKopecksWithoutFloatingPointLoss() {
        assertEquals(1250L, AmountFormatter.toMinorUnits(12.5));
        assertEquals(30L, AmountFormatter.toMinorUnits(0.1 + 0.2));
        // 19.99 * 100 is 1998.9999999999998 as a double, so plain truncation would give 1998;
        // expecting 1999 requires rounding.
        assertEquals(1999L, AmountFormatter.toMinorUnits(19.99));
    }

    @Test
    public void signedAmountsShowTheirSignAndTheCurrency() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // With a second argument of 0 the text starts with a minus and with 1 a plus; 1500 gets
        // the grouping space, and a null currency adds no sign.
        AmountTextFormatter.setSignedAmount(view, 0, 1500, Currency.RUR);
        assertEquals("-1 500.00 \u20bd", view.getText().toString());
        AmountTextFormatter.setSignedAmount(view, 1, 2, null);
        assertEquals("+2.00", view.getText().toString());
        AmountTextFormatter.setTextOrDash(view, "");
        assertEquals("-", view.getText().toString());
    }
}
