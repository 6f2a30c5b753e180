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
import bankserver.PushHistoryArea;

/** The notification history of the home screen's bell, signed in: the pushes the bank sent. */
@RunWith(RobolectricTestRunner.class)
public class PushHistoryTest {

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
    public void theHistoryListsThePushesTheBankSent() throws Exception {
        server.area(PushHistoryArea.class).sent.add(new PushHistoryArea.Sent("info", "Bank", "New tariffs from June",
                System.currentTimeMillis()));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseUnrecoverableActivity.class);
        intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.PUSH_HISTORY);
        Activity activity = Robolectric.buildActivity(BaseUnrecoverableActivity.class, intent).setup().get();

        assertTrue("the history was asked for", AppUnderTest.await(server, "history"));
        assertTrue(AppUnderTest.texts(activity.getWindow().getDecorView()), SignedIn.await(() ->
                AppUnderTest.texts(activity.getWindow().getDecorView()).contains("New tariffs from June")));
    }
}
