/*
 * Checks that a sale point held by the bank server for its first customer is listed once the user
 * opens the SBP sections and taps the row at position 2. Each test starts its own SBP-enabled
 * server and stops it afterwards.
 */
package com.valritix.mbcphone.sbp;

import static org.junit.Assert.assertTrue;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bankserver.AccountsArea;
import bankserver.BankServer;
import bankserver.SbpArea;

/** SBP → Sale points: the customer's sale points registered in SBP. */
@RunWith(RobolectricTestRunner.class)
public class SbpSalePointsTest {

    private BankServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theSalePointsOfTheCustomerAreListed() throws Exception {
        server = SbpTest.sbpBank();
        String customer = server.area(AccountsArea.class).customers.get(0).id;
        // The sale point carries the id of the first customer, the one sbpBank gives SBP.
        server.area(SbpArea.class).salePoints.add(new SbpArea.SalePoint(customer)
                .with("idtsp", "MA0001").with("nametsp", "Kiosk on Lenina").with("add", "Lenina st, 1"));

        BaseUnrecoverableActivity points = SbpTest.openSection(server, 2);

        // await repeats the check until the name shows or AppUnderTest.until gives up.
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(points.getWindow().getDecorView()).contains("Kiosk on Lenina")));
    }
}
