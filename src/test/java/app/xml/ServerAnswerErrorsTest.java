/*
 * Runs bank answers through SaxParser into StatusParser, and once into SignDataBundleParser, then
 * reads the collected errors, status and version. An e element whose N is 0 is dropped along with
 * its text. Any other N is split into a letter prefix and a number, and an errmsg element adds an
 * error of its own. A missing v attribute yields version 1.0, and input that is not well-formed
 * XML makes parse return false.
 */
package app.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valritix.mbcphone.structures.Errors;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xml.sax.InputSource;

import sax.SaxParser;

/**
 * How every answer of the bank server to a request worker is read: which errors count, what the
 * user is shown of them, and the status and version that come with them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerAnswerErrorsTest {

    /**
     * Prepends an XML declaration and asserts that the SAX pass succeeds, so every test starts
     * from a fully read answer.
     */
    private static StatusParser read(String answer) {
        StatusParser parser = new StatusParser();
        assertTrue(new SaxParser().parse(parser, new InputSource(new StringReader(
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + answer))));
        return parser;
    }

    @Test
    public void anErrorAnswerKeepsTheBanksErrorsWithTheirText() {
        StatusParser parser = read("<A v=\"2.1\"><e L=\"1\" N=\"0\">not an error</e>"
                + "<e L=\"1\" N=\"P704\">Payment limit exceeded</e><errmsg>Service unavailable</errmsg><s v=\"0\"/></A>");

        assertTrue(parser.hasErrors());
        List<Errors> errors = parser.getErrors();
        // Two errors: the N 0 entry is dropped, P704 is kept, and errmsg adds one.
        assertEquals(2, errors.size());
        assertEquals("P", errors.get(0).getPrefix());
        assertEquals(704, errors.get(0).getNumber());
        assertEquals("Payment limit exceeded", errors.get(0).getMessage());
        assertEquals("L", errors.get(1).getPrefix());
        // The errmsg becomes an error with prefix L and number 101, carrying its element text.
        assertEquals(101, errors.get(1).getNumber());
        assertEquals("Service unavailable", errors.get(1).getMessage());
        assertEquals("0", parser.getStatusValue());
        assertEquals("2.1", parser.getVersionsInfo().getVersion());
    }

    @Test
    public void anAnswerWithoutRealErrorsSucceeds() {
        StatusParser parser = read("<A><e L=\"0\" N=\"0\">all right</e><s v=\"1\"/></A>");

        assertFalse(parser.hasErrors());
        assertEquals("1", parser.getStatusValue());
        assertEquals("1.0", parser.getVersionsInfo().getVersion());
    }

    @Test
    public void aDroppedErrorsTextLeavesTheKeptErrorsMessage() {
        // The dropped error comes after the kept one here, so its text must not overwrite the
        // message already stored.
        StatusParser parser = read("<A><e L=\"1\" N=\"P704\">Payment limit exceeded</e><e L=\"1\" N=\"0\">not an error</e></A>");

        assertEquals(1, parser.getErrors().size());
        assertEquals("Payment limit exceeded", parser.getErrors().get(0).getMessage());
    }

    /** The data to sign of several documents: one the bank sends no data for gets none of the one before. */
    @Test
    public void aDocumentWithoutDataToSignIsNotGivenTheDataBeforeIt() {
        SignDataBundleParser parser = new SignDataBundleParser(1);
        assertTrue(new SaxParser().parse(parser, new InputSource(new StringReader(
                "<A v=\"1.0\"><d id=\"7\">AQID</d><d id=\"8\"></d></A>"))));

        assertArrayEquals(new byte[]{1, 2, 3}, parser.getBundle().getByteArray("7"));
        // Document 8's element is empty; the check is only that it does not carry document 7's
        // bytes.
        assertFalse(Arrays.equals(new byte[]{1, 2, 3}, parser.getBundle().getByteArray("8")));
    }

    @Test
    public void anAnswerThatIsNotXmlIsAFailedRead() {
        // A truncated HTML page is not well-formed XML, so parse reports failure rather than
        // throwing.
        assertFalse(new SaxParser().parse(new StatusParser(),
                new InputSource(new StringReader("<html>Bad gateway"))));
    }
}
