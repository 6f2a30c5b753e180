/*
 * Checks the PayControl keys tab under Robolectric: the bank is given one key for the user, the
 * tab is opened through the register test's helpers, and the test waits for the tab's not-found
 * text and for the bank to receive the keys dictionary request.
 */
package com.valritix.mbcphone.elbetor;

import static org.junit.Assert.assertTrue;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.sbp.SbpTest;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bankserver.BankServer;
import bankserver.ElbeTorArea;

/** More → PayControl: the keys the bank holds for the user that this device also holds (none yet). */
@RunWith(RobolectricTestRunner.class)
public class PayControlKeysTest {

    private BankServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theKeysTabAsksTheBankForTheUsersKeys() throws Exception {
        server = PayControlRegisterTest.payControlBank();
        // The bank holds K1, yet the tab is still expected to show its not-found text, since the
        // device itself holds no key.
        server.area(ElbeTorArea.class).keys.put("K1", new ElbeTorArea.Key("K1", "1", "LLC Stand-in"));

        BaseUnrecoverableActivity keys = PayControlRegisterTest.openPayControl(server).get();

        assertTrue(SbpTest.await(() -> AppUnderTest.texts(keys.getWindow().getDecorView())
                .contains(keys.getString(R.string.pckeys_not_found))));
        assertTrue(server.received.stream().anyMatch(r -> r.is("dictionary", "keys", "elbetor")));
    }
}
