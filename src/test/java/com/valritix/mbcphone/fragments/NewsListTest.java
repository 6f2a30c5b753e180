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
import bankserver.NewsArea;

/** The news screen of the More menu, signed in: it lists the bank's news. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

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
    public void theNewsScreenListsTheBanksNews() throws Exception {
        server.area(NewsArea.class).news.add(new NewsArea.News("7", "New office hours", "Open on Saturdays", false,
                System.currentTimeMillis()));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseUnrecoverableActivity.class);
        intent.putExtra("TARGET_FRAGMENT", BaseUnrecoverableActivity.TargetFragment.NEWS);
        Activity activity = Robolectric.buildActivity(BaseUnrecoverableActivity.class, intent).setup().get();

        assertTrue("the news were asked for", AppUnderTest.await(server, "news"));
        assertTrue(AppUnderTest.texts(activity.getWindow().getDecorView()), SignedIn.await(() ->
                AppUnderTest.texts(activity.getWindow().getDecorView()).contains("New office hours")));
    }
}
