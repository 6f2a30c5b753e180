package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    /** The history, the user tapping the bell of the home screen, once it shows this text. */
    private BaseUnrecoverableActivity history(String shown) throws Exception {
        MainScreenActivity main = HomeJobsTest.home();
        shadowOf(main).clickMenuItem(R.id.main_action);
        BaseUnrecoverableActivity activity = HomeJobsTest.next(main);
        assertTrue("the history was asked for", AppUnderTest.await(server, "history"));
        assertTrue(AppUnderTest.texts(activity.getWindow().getDecorView()), SignedIn.await(() ->
                AppUnderTest.texts(activity.getWindow().getDecorView()).contains(shown)));
        return activity;
    }

    /** A payment's row shows the amount its push carried, a document's row the document. */
    @Test
    public void theHistoryListsThePushesTheBankSent() throws Exception {
        long now = System.currentTimeMillis();
        server.area(PushHistoryArea.class).sent.add(new PushHistoryArea.Sent("outgo", "Payment order", "Rent paid", 2345.67, "", now));
        server.area(PushHistoryArea.class).sent.add(new PushHistoryArea.Sent("doc", "Bank", "Signed", 0, "Payment order No. 17", now));

        String shown = AppUnderTest.texts(history("Rent paid").getWindow().getDecorView());
        assertTrue(shown, shown.contains("-2 345.67") && shown.contains("Payment order No. 17"));
    }

    /** The filter panel's message type picks from its list, and the history keeps the pushes of that type. */
    @Test
    public void theFilterKeepsThePushesOfTheTypePicked() throws Exception {
        server.area(PushHistoryArea.class).sent.add(new PushHistoryArea.Sent("info", "Bank", "New tariffs from June",
                System.currentTimeMillis()));
        server.area(PushHistoryArea.class).sent.add(new PushHistoryArea.Sent("income", "Bank", "1 500.00 came in",
                1500, "", System.currentTimeMillis()));
        Activity activity = history("1 500.00 came in");
        View root = activity.getWindow().getDecorView();

        shadowOf(activity).clickMenuItem(R.id.main_action);
        MyDocumentsTest.pick((BaseUnrecoverableActivity) activity, "PushHistoryType", activity.getString(R.string.push_history_type3));
        shadowOf(activity).clickMenuItem(R.id.main_action);
        assertTrue(AppUnderTest.texts(root), SignedIn.await(() -> AppUnderTest.texts(root).contains("New tariffs from June")
                && !AppUnderTest.texts(root).contains("1 500.00 came in")));
    }
}
