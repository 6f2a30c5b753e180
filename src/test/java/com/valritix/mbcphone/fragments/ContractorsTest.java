package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bankserver.BankServer;
import bankserver.DictionaryArea;

/** The counterparties of More → Counterparties, signed in: those the bank keeps for the customer. */
@RunWith(RobolectricTestRunner.class)
public class ContractorsTest {

    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theListShowsTheCustomersCounterparties() throws Exception {
        DictionaryArea.Corresp c = new DictionaryArea.Corresp();
        c.id = "7"; c.customer = "C1"; c.name = "Horns and Hooves LLC"; c.inn = "7701234567"; c.account = "40702810000000000001";
        c.bic = "044525225"; c.bankName = "Central Savings Bank";
        server.area(DictionaryArea.class).corresps.put(c.id, c);

        StatementJobsTest.openMainScreen("40702810900000000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseUnrecoverableActivity.class);
        intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.CONTRACTORS);
        Activity activity = Robolectric.buildActivity(BaseUnrecoverableActivity.class, intent).setup().get();

        assertTrue(AppUnderTest.await(server, "remotecorresp"));
        assertTrue(AppUnderTest.texts(activity.getWindow().getDecorView()), SignedIn.await(() ->
                AppUnderTest.texts(activity.getWindow().getDecorView()).contains("Horns and Hooves LLC")));
    }
}
