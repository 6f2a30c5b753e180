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

/**
 * Counterparties: More → Counterparties lists the counterparties the bank keeps for the customer.
 */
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
    public void theCounterpartiesScreenListsWhatTheBankKeeps() throws Exception {
        DictionaryArea.Corresp corresp = new DictionaryArea.Corresp();
        corresp.id = "77";
        corresp.name = "Romashka LLC";
        corresp.inn = "7701234567";
        corresp.account = "40702810900000000001";
        corresp.bic = "044525225";
        server.area(DictionaryArea.class).corresps.put(corresp.id, corresp);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseUnrecoverableActivity.class);
        intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.CONTRACTORS);
        Activity activity = Robolectric.buildActivity(BaseUnrecoverableActivity.class, intent).setup().get();

        assertTrue("the list was asked for", AppUnderTest.await(server, "remotecorresp"));
        assertTrue(AppUnderTest.texts(activity.getWindow().getDecorView()), SignedIn.await(() ->
                AppUnderTest.texts(activity.getWindow().getDecorView()).contains("Romashka LLC")));
    }
}
