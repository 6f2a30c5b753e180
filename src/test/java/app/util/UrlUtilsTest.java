/*
 * Checks the server-address helpers by their results. getHostAndPort gives the host and port,
 * using the scheme's default port unless one is written, and null for an unknown scheme or a
 * non-address. isValidUrl trims its input before checking and needs a scheme. toUrl drops trailing
 * slashes, and normalizeUri turns a non-ASCII host into its ASCII form.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The server address rules of the server settings: which addresses are accepted and which host
 * and port they lead to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrlUtilsTest {

    @Test
    public void portFollowsTheSchemeUnlessGiven() {
        Pair<String, Integer> https = UrlUtils.getHostAndPort("https://bank.example/ib");
        assertEquals("bank.example", https.first);
        assertEquals(Integer.valueOf(443), https.second);
        assertEquals(Integer.valueOf(80), UrlUtils.getHostAndPort("http://bank.example").second);
        // An explicit port, here 8443 after an IP host, wins over the https default of 443.
        assertEquals(Integer.valueOf(8443), UrlUtils.getHostAndPort("https://127.0.0.1:8443/").second);
        assertNull(UrlUtils.getHostAndPort("ftp://bank.example"));
        assertNull(UrlUtils.getHostAndPort("not an address"));
    }

    @Test
    public void addressesAreTrimmedAndInternationalNamesEncoded() {
        assertTrue(UrlUtils.isValidUrl(" https://bank.example/ "));
        assertFalse(UrlUtils.isValidUrl("   "));
        assertFalse(UrlUtils.isValidUrl("bank.example"));
        assertEquals("https://bank.example", UrlUtils.toUrl("https://bank.example///").toString());
        // The xn-- prefix marks an ASCII-encoded IDNA label, so it shows the host was converted.
        assertTrue(UrlUtils.normalizeUri("https://банк.рф/").getHost().startsWith("xn--"));
    }
}
