package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The amount rules every form and list rests on: how amounts are shown and how typed or received
 * values are read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AmountRulesTest {

    @Test
    public void amountsShowGroupedThousandsAndTwoDecimals() {
        assertEquals("1 234 567.50", AmountFormatter.format(1234567.5));
        assertEquals("0.05", AmountFormatter.format(0.05));
        assertEquals("-5.00", AmountFormatter.formatWithPrefix(5, "-"));
        // zero never takes the sign prefix
        assertEquals("0.00", AmountFormatter.formatWithPrefix(0, "-"));
        assertEquals("1.5000", AmountFormatter.format4Decimals(1.5));
        assertEquals("--.----", AmountFormatter.format4Decimals(-1));
    }

    @Test
    public void minorUnitsAreRoundedToKopecks() {
        assertEquals(1250L, AmountFormatter.toMinorUnits(12.5));
        assertEquals(30L, AmountFormatter.toMinorUnits(0.1 + 0.2));
        assertEquals("3.10", AmountFormatter.formatString("3.1"));
        assertNull(AmountFormatter.formatString("abc"));
    }

    @Test
    public void typedAmountsIgnoreSpacesAndSlashes() {
        assertEquals(1234.5, ValueParser.parseLocaleAmount("1 234.5", null), 0);
        assertEquals(100.0, ValueParser.parseLocaleAmount("1/00", null), 0);
        assertEquals(12.0, ValueParser.parseLocaleAmount("12abc", null), 0);
        assertEquals(7.0, ValueParser.parseLocaleAmount("", 7.0), 0);
        assertEquals(7.0, ValueParser.parseLocaleAmount("abc", 7.0), 0);
    }

    @Test
    public void valuesOfAnyTypeConvertOrFallBack() {
        assertEquals(Integer.valueOf(2), ValueParser.asInt(2.9, null));
        assertEquals(Integer.valueOf(-1), ValueParser.asInt(Long.MAX_VALUE, -1));
        assertEquals(Integer.valueOf(42), ValueParser.asInt("42", null));
        assertEquals(Integer.valueOf(-1), ValueParser.asInt("1,5", -1));
        assertEquals(3.25, ValueParser.asDouble("3.25", null), 0);
        assertEquals(-1.0, ValueParser.asDouble(1.5f, -1.0), 0);
        assertEquals(3.25, ValueParser.parseServerDouble("3.25", null), 0);
        assertEquals(-1.0, ValueParser.parseServerDouble("3,25", -1.0), 0);
    }
}
