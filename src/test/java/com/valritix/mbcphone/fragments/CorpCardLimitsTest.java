package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.CorpCardActivity;
import com.valritix.mbcphone.activities.CorpCardLimitsFormActivity;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bankserver.BankServer;
import bankserver.CorpCardArea;

/** A corporate card's limits, from the card's screen. */
@RunWith(RobolectricTestRunner.class)
public class CorpCardLimitsTest {

    private BankServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void theCardsLimitsAreShown() throws Exception {
        server.area(CorpCardArea.class).cards.get(0).limits.add(new CorpCardArea.Limit("L1", "LT1", 30000, 12000));
        CorpCardActivity card = CorpCardJobsTest.openFirstCard(CorpCardJobsTest.openCards(server));
        card.findViewById(R.id.action_item_limits).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CorpCardLimitsFormActivity limits = Robolectric.buildActivity(CorpCardLimitsFormActivity.class, next).setup().get();

        assertTrue(SignedIn.await(() -> AppUnderTest.texts(limits.findViewById(R.id.content)).contains("Daily purchases")));
        String shown = AppUnderTest.texts(limits.findViewById(R.id.content));
        assertTrue(shown, shown.contains("30 000.00") && shown.contains("12 000.00"));
    }
}
