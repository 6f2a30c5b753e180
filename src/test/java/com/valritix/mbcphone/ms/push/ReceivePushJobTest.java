package com.valritix.mbcphone.ms.push;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.messaging.RemoteMessage;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.AuthActivity;
import com.valritix.mbcphone.dialogs.PushListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bankserver.BankServer;

/**
 * A push message from the bank, delivered as the host delivers it: to the app's own messaging
 * service, while the sign-in screen is open. The screen lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceivePushJobTest {

    private BankServer server;

    @Before
    public void startServer() throws Exception {
        server = AppUnderTest.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aPushFromTheBankIsListedOnTheSignInScreen() throws Exception {
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        assertTrue("bank information asked", AppUnderTest.await(server, "bank"));

        FCMInteractionService service = Robolectric.buildService(FCMInteractionService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("bank@fcm.googleapis.com")
                .addData("messageid", "41").addData("messagetp", "info")
                .addData("subject", "Rates changed").addData("text", "New rates from 10:00").build());
        AppUnderTest.settle();

        DialogFragment list = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(PushListFragment.TAG);
        assertNotNull("the push list is shown", list);
        String shown = AppUnderTest.texts(list.getDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("New rates from 10:00"));
    }
}
