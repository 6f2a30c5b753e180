package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of the server list on the sign-in screen: which typed addresses the "add server"
 * dialog accepts, and the host and port each listed server is shown as.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerAddressRulesTest {

    @Test
    public void onlyWholeAddressesCanBeAdded() {
        assertTrue(UrlUtils.isValidUrl("https://bank.example.ru/mobile/"));
        assertTrue("an international domain name", UrlUtils.isValidUrl("https://\u0431\u0430\u043d\u043a.\u0440\u0444/"));
        assertFalse("no scheme", UrlUtils.isValidUrl("bank.example.ru"));
        assertFalse(UrlUtils.isValidUrl("   "));
    }

    @Test
    public void listedServersShowTheirHostAndPortWithTheSchemesDefault() {
        assertEquals(new Pair<>("bank.example.ru", 443), UrlUtils.getHostAndPort("https://bank.example.ru/mobile"));
        assertEquals(new Pair<>("bank.example.ru", 80), UrlUtils.getHostAndPort("http://bank.example.ru"));
        assertEquals(new Pair<>("127.0.0.1", 8080), UrlUtils.getHostAndPort("http://127.0.0.1:8080/bank/"));
        assertNull("no port known for the scheme", UrlUtils.getHostAndPort("ftp://bank.example.ru"));
    }
}
