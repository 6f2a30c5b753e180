package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputFilter;
import android.widget.EditText;

import app.account.DateUtils;
import app.account.PaymentFormatUtils;

import com.valritix.mbcphone.structures.FieldType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The kit's input rules as the form fields apply them: what a user may type into a date, an
 * amount or an account field, key by key, and which dates the forms take as valid.
 */
@RunWith(RobolectricTestRunner.class)
public class InputRulesTest {

    /** Types the text key by key at the cursor's end, as a keyboard does. */
    private static String type(FieldType type, String keys) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setFilters(new InputFilter[]{new InputFieldFilter(type, 1)});
        for (char key : keys.toCharArray()) {
            field.getText().append(key);
        }
        return field.getText().toString();
    }

    @Test
    public void aDateFieldTakesOnlyDatesThatCanExist() {
        assertEquals("31.12.2024", type(FieldType.DATE, "31.12.2024"));
        assertEquals("April has no 31st", "31.0", type(FieldType.DATE, "31.04"));
        assertEquals("no 13th month", "15.1", type(FieldType.DATE, "15.13"));
        assertEquals("the year is 19xx or 2xxx", "01.01.", type(FieldType.DATE, "01.01.3"));
    }

    @Test
    public void anAmountFieldTakesOneDecimalSeparatorWhicheverIsTyped() {
        assertEquals("1.5", type(FieldType.AMOUNT, "1,5"));
        assertEquals("12.50", type(FieldType.AMOUNT, "12.5.0"));
    }

    @Test
    public void anAccountFieldTakesDigitsAndSpacesOnly() {
        assertEquals("40702 810", type(FieldType.ACCOUNT, "40702 a810"));
        assertEquals(23, type(FieldType.ACCOUNT, "407028101234567890123456789").length());
    }

    @Test
    public void completeDatesAreCheckedForTheMonthsLengthAndLeapYears() {
        assertTrue(DateUtils.isValidDateString("29.02.2024"));
        assertFalse(DateUtils.isValidDateString("29.02.2023"));
        assertFalse(DateUtils.isValidDateString("30.02.2024"));
        assertFalse(DateUtils.isValidDateString("31.06.2024"));
        assertFalse(DateUtils.isValidDateString("1.06.2024"));
        assertTrue("a zero stands for no date in tax fields", PaymentFormatUtils.isValidDateString("0"));
    }
}
