package com.valritix.mbcphone.sbp;

import static org.junit.Assert.assertTrue;

import com.google.android.material.tabs.TabLayout;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bankserver.AccountsArea;
import bankserver.BankServer;
import bankserver.SbpArea;

/** SBP → Analytics: the turnovers of the SBP operations of the status picked, summed by the bank from its operations. */
@RunWith(RobolectricTestRunner.class)
public class SbpAnalyticsTest {

    private BankServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theTurnoversSumTheOperations() throws Exception {
        server = SbpTest.sbpBank();
        AccountsArea.Account account = server.area(AccountsArea.class).accounts.get(0);
        SbpArea sbp = server.area(SbpArea.class);
        sbp.operations.add(new SbpArea.Operation(account.customer.id, "01.12.2026", true)
                .with("a", account.number).with("p", "1000").with("pam", "Ivan I.").with("s", "RCVD").with("n", "79161234567"));
        sbp.operations.add(new SbpArea.Operation(account.customer.id, "02.12.2026", true)
                .with("a", account.number).with("p", "234").with("pam", "Olga P.").with("s", "RCVD"));
        sbp.operations.add(new SbpArea.Operation(account.customer.id, "02.12.2026", true)
                .with("a", account.number).with("p", "500").with("pam", "Petr S.").with("s", "RJCT").with("n", "79161234567"));

        BaseUnrecoverableActivity analytics = SbpTest.openSection(server, 4);

        assertTrue(SbpTest.await(() -> AppUnderTest.texts(analytics.getWindow().getDecorView()).contains("+1 234.00")));
        // The inflows tab shows the money in by payer, the largest first.
        TabLayout tabs = analytics.findViewById(R.id.tabs);
        tabs.selectTab(tabs.getTabAt(1));
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(analytics.getWindow().getDecorView()).contains("Ivan I.")));

        // The phone number typed in the filter panel keeps its operations: Olga's leave the turnovers.
        tabs.selectTab(tabs.getTabAt(0));
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(analytics.getWindow().getDecorView()).contains("+1 234.00")
                && !AppUnderTest.texts(analytics.getWindow().getDecorView()).contains("Ivan I.")));
        SbpDocsTest.typePhone(analytics, "9161234567");
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(analytics.getWindow().getDecorView()).contains("+1 000.00")
                && !AppUnderTest.texts(analytics.getWindow().getDecorView()).contains("+1 234.00")));

        // The filter panel's status (executed at first): the denied operations picked, the executed ones left out.
        SbpQrCodesTest.filter(analytics, "Status", analytics.getString(R.string.sbpOperationStatusDenied));
        assertTrue(SbpTest.await(() -> AppUnderTest.texts(analytics.getWindow().getDecorView()).contains("+500.00")
                && !AppUnderTest.texts(analytics.getWindow().getDecorView()).contains("+1 234.00")));
    }
}
