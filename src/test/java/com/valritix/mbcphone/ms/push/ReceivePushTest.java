/*
 * Delivers bank pushes to the app while the sign-in screen is up and checks what the push list
 * dialog shows. One test hands a message straight to the app's messaging service. The PayControl
 * and unknown-push tests send through the bank's push area with the handling service bound. They
 * check the fetch result, the action offered and the activity a tap starts. A last test checks the
 * list's time format alone.
 */
package com.valritix.mbcphone.ms.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.messaging.RemoteMessage;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.AuthActivity;
import com.valritix.mbcphone.activities.ConfirmPCTransactionActivity;
import com.valritix.mbcphone.dialogs.PushListFragment;
import com.valritix.mbcphone.push.PushHandlingService;
import com.valritix.mbcphone.screen.settings.SettingsTest;
import com.valritix.mbcphone.siab.R;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.PushMessageUi;
import bankserver.BankServer;
import bankserver.PushArea;

/**
 * A push message from the bank, delivered as the host delivers it: to the app's own messaging
 * service, while the sign-in screen is open. The screen lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceivePushTest {

    private BankServer server;

    @Before
    public void startServer() throws Exception {
        // Unlike the other push tests, the bank here is started by AppUnderTest directly and
        // pushOn is not called.
        server = AppUnderTest.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aPushFromTheBankIsListedOnTheSignInScreen() throws Exception {
        AuthActivity activity = signInScreen();

        // create() runs the service's onCreate; the message is then handed to it directly, with
        // the data keys the app reads.
        FCMInteractionService service = Robolectric.buildService(FCMInteractionService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("bank@fcm.googleapis.com")
                .addData("messageid", "41").addData("messagetp", "info")
                .addData("subject", "Rates changed").addData("text", "New rates from 10:00").build());
        // Lets the list dialog be shown before its fragment is looked up by tag.
        AppUnderTest.settle();

        DialogFragment list = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(PushListFragment.TAG);
        assertNotNull("the push list is shown", list);
        String shown = AppUnderTest.texts(list.getDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("New rates from 10:00"));
    }

    /**
     * A PayControl push: the app fetches the transaction it names from the bank, and the user's
     * "yes" opens that transaction to confirm.
     */
    @Test
    public void aPayControlPushOpensItsTransactionToConfirm() throws Exception {
        PushArea push = server.area(PushArea.class);
        PushHandlingService handling = AuthCodePushTest.bindHandling();
        // Sent before the sign-in opens; the pk and pt values come back below as the started
        // activity's extras.
        String id = push.send("pc", "Confirm the payment", "pk", "key-3", "pt", "tx-9");
        AuthActivity activity = signInScreen();

        AuthCodePushTest.deliver(id, "pc", "A payment waits");
        String yes = activity.getString(R.string.yes);
        assertTrue("the push offers to confirm", AuthCodePushTest.listShows(activity, yes));
        // Exactly one fetch, and only for this push's id.
        assertEquals("fetched from the bank", List.of(id), push.confirmed);
        assertTrue(AppUnderTest.texts(AuthCodePushTest.pushList(activity)).contains(activity.getString(R.string.pc_push_start_confirmation)));
        SettingsTest.tap(AuthCodePushTest.pushList(activity), yes);

        // Robolectric records the started activity instead of running it, so its intent and extras
        // are checked directly.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmPCTransactionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("key-3", started.getStringExtra("PC_KEY_ID"));
        assertEquals("tx-9", started.getStringExtra("PC_TRANSACTION_ID"));
        // Last use of handling, which keeps the bound service referenced until the test ends.
        assertNotNull(handling);
    }

    /** A push the bank no longer knows: the list shows what could not be had and the bank's reason. */
    @Test
    public void aPushTheBankDoesNotKnowShowsTheBanksError() throws Exception {
        PushHandlingService handling = AuthCodePushTest.bindHandling();
        AuthActivity activity = signInScreen();

        // Id 99 was never sent through the bank, so the app's fetch fails with the bank's reason.
        AuthCodePushTest.deliver("99", "pc", "A payment waits");
        // The expected text is the app's error string, a newline, then the bank's message.
        String failed = activity.getString(R.string.get_push_pc_key_data_error) + "\nNo such push";
        assertTrue(AuthCodePushTest.listShows(activity, failed));
        assertFalse("nothing to confirm", AppUnderTest.texts(AuthCodePushTest.pushList(activity)).contains(activity.getString(R.string.yes)));
        assertNotNull(handling);
    }

    /** The push list's time of a push at half past midnight reads 00:30, not 24:30. */
    @Test
    public void aPushAtHalfPastMidnightShowsZeroHours() {
        // Hour 0 and minute 30 are set in local time; an hour pattern counting 1 to 24 would give
        // 24:30 instead. Seconds left from now do not change the minute.
        Calendar at = Calendar.getInstance();
        at.set(2026, Calendar.DECEMBER, 18, 0, 30);
        assertEquals("00:30", PushMessageUi.formatTime(at.getTimeInMillis()));
    }

    private AuthActivity signInScreen() throws InterruptedException {
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // Waits until the bank has seen the sign-in's request for bank information, so the screen
        // is ready for the push.
        assertTrue("bank information asked", AppUnderTest.await(server, "bank"));
        return activity;
    }
}
