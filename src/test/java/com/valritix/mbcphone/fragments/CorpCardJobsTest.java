package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertTrue;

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

/** Corporate cards and currency transfers from the account menu, signed in on the stand-in bank. */
@RunWith(RobolectricTestRunner.class)
public class CorpCardJobsTest {

    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** The screen the account menu opens for this account, with the intent AccountMenuPresenter builds. */
    static BaseUnrecoverableActivity open(BaseUnrecoverableActivity.TargetFragment target, int accountId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseUnrecoverableActivity.class);
        intent.putExtra("AccountID", accountId);
        intent.putExtra("TARGET_FRAGMENT", target);
        return Robolectric.buildActivity(BaseUnrecoverableActivity.class, intent).setup().get();
    }

    @Test
    public void theCorporateCardsScreenListsTheBanksCards() throws Exception {
        BaseUnrecoverableActivity screen = open(BaseUnrecoverableActivity.TargetFragment.CORP_CARDS, 1001);

        assertTrue("the cards are asked for", AppUnderTest.await(server, "corpcard"));
        assertTrue(AppUnderTest.texts(screen.getWindow().getDecorView()), SignedIn.await(() ->
                AppUnderTest.texts(screen.getWindow().getDecorView()).contains("IVANOV IVAN")));
    }
}
