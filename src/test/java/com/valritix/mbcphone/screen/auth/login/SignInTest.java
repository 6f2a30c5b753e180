/*
 * Tests the plain sign-in by login, password and SMS code, and holds the helpers the other sign-in
 * and PIN tests import. startBank sets up the server, and openSignIn builds the sign-in activity
 * and waits for its form. The usual path is then submit, enterSmsCode and nextStarted, which
 * signIn chains into one call. await drives all waiting by idling the main looper and polling a
 * condition. received picks the server's latest matching request for the request checks. Each test
 * here starts its own server in @Before and stops it in @After.
 */
package com.valritix.mbcphone.screen.auth.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.AuthActivity;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.screen.auth.sms.SmsLoginFragment;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import bankserver.AuthArea;
import bankserver.BankServer;
import bankserver.Request;
import bankserver.StartArea;

/**
 * Sign-in with login and password, confirmed by the code the bank sends by SMS, as a user does it
 * on the sign-in screen against the stand-in bank server.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Shared with the other sign-in tests through static imports; PHONE is what the outbox entries
     * are checked against.
     */
    public static final String LOGIN = "ivanov";
    public static final String PASSWORD = "Secret-7";
    public static final String PHONE = "+79990001122";

    private BankServer server;
    private AuthArea auth;

    /** Starts the stand-in bank with one user and points the app's server setting at it. */
    public static BankServer startBank() throws Exception {
        // The user must be added before any activity is built, because sign-in screens read the
        // server as soon as they open.
        BankServer server = AppUnderTest.startServer();
        server.area(AuthArea.class).addUser(LOGIN, PASSWORD, PHONE);
        Map<String, String> sms = new HashMap<>();
        // The six-digit wrong codes typed in aWrongSmsCodeShowsTheAttemptsLeftAndSignsNotIn have
        // the length set here.
        sms.put("passLength", "6");
        server.area(StartArea.class).settings.put("smscrypto", sms);
        return server;
    }

    /** Runs the main looper until the condition holds; false after ten seconds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Each round idles the main looper before testing, so work posted by the app runs first;
        // 500 rounds with a 20 ms sleep give 10 000 ms of sleeping before false is returned.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The last request of that t/n/c the server received, or null. */
    public static Request received(BankServer server, String t, String n, String c) {
        // The loop goes through every request and keeps overwriting, so the latest match wins;
        // with no match the result stays null.
        Request last = null;
        for (Request request : server.received) {
            if (request.is(t, n, c)) {
                last = request;
            }
        }
        return last;
    }

    public static Fragment shown(AuthActivity activity) {
        // The sign-in screens swap fragments inside contentFrame, so this is the step the user
        // currently sees, or null before one is attached.
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    /** Opens the sign-in screen and waits for its login form. */
    public static AuthActivity openSignIn() throws InterruptedException {
        // setup runs the activity through create, start and resume, as a real launch would.
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        assertTrue("the login form opens", await(() -> shown(activity) instanceof SigninFragment));
        return activity;
    }

    /** Types the login and password and presses the sign-in button. */
    public static void submit(AuthActivity activity, String login, String password) {
        ((TextView) activity.findViewById(R.id.login)).setText(login);
        ((TextView) activity.findViewById(R.id.pwd)).setText(password);
        // Idling lets the updates triggered by the typed text run, so the button's enabled state
        // matches both fields before the click.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.sign_in_btn).performClick();
    }

    /** Waits for the SMS code screen and types the code the bank sent to the user's phone. */
    public static void enterSmsCode(AuthActivity activity, BankServer server, String code) throws InterruptedException {
        // The fragment can be attached before its view is inflated, so the code field is waited
        // for too; no button is pressed after typing, and callers then wait for the next activity.
        assertTrue("the SMS code screen opens", await(() -> shown(activity) instanceof SmsLoginFragment
                && activity.findViewById(R.id.code) != null));
        ((TextView) activity.findViewById(R.id.code)).setText(code);
    }

    /** Signs the user in with login, password and the SMS code, as a user does, and opens the main screen. */
    public static MainScreenActivity signIn(BankServer server) throws InterruptedException {
        AuthArea auth = server.area(AuthArea.class);
        // Counting the outbox first means a code left by an earlier sign-in on the same server
        // cannot satisfy the wait below.
        int sent = auth.outbox.size();
        AuthActivity activity = openSignIn();
        submit(activity, LOGIN, PASSWORD);
        assertTrue("the code was sent", await(() -> auth.outbox.size() > sent));
        enterSmsCode(activity, server, auth.lastSms());
        Intent next = nextStarted(activity);
        assertEquals(MainScreenActivity.class.getName(), next.getComponent().getClassName());
        // The main screen is built from the recorded intent, because Robolectric does not launch
        // started activities by itself.
        return Robolectric.buildActivity(MainScreenActivity.class, next).setup().get();
    }

    /** The activity the sign-in screen started next, waiting for it; null when none. */
    public static Intent nextStarted(AuthActivity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        // await's result is ignored, so after its ten seconds started[0] is still null and null is
        // returned.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Before
    public void startServer() throws Exception {
        server = startBank();
        auth = server.area(AuthArea.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void loginPasswordAndSmsCodeOpenTheMainScreen() throws Exception {
        AuthActivity activity = openSignIn();

        submit(activity, LOGIN, PASSWORD);
        assertTrue("the code was sent by SMS", await(() -> auth.lastSms() != null));
        // An outbox entry holds the phone at index 0 and the sent code at index 1, as the check
        // against the code request below also shows.
        assertEquals(PHONE, auth.outbox.get(0)[0]);
        enterSmsCode(activity, server, auth.lastSms());

        Intent next = nextStarted(activity);
        assertNotNull("an activity is started after the code", next);
        assertEquals(MainScreenActivity.class.getName(), next.getComponent().getClassName());
        // The request checks show the server order: login, then the MAC_IP device step, then the
        // code send carrying the code from the SMS.
        Request login = received(server, "auth", "login", "");
        assertEquals(LOGIN, login.element("p").getAttribute("l"));
        assertNotNull("the device step was sent", received(server, "auth", "MAC_IP", ""));
        assertEquals(auth.outbox.get(0)[1], received(server, "auth", "code", "send").element("p").getAttribute("code"));
    }

    /** The texts of the dialog shown last, waiting for one to show; "" when none shows. */
    static String dialogText() throws InterruptedException {
        // The wait's result is ignored, so a dialog that exists but never shows is still read, and
        // with no dialog at all the empty string is returned.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : AppUnderTest.texts(dialog.getWindow().getDecorView());
    }

    @Test
    public void aWrongPasswordShowsTheBanksErrorAndKeepsTheLoginForm() throws Exception {
        AuthActivity activity = openSignIn();

        submit(activity, LOGIN, "wrong");

        // Waiting for the login request first makes sure the error dialog checked next comes from
        // the server's answer.
        assertTrue("the sign-in was asked", await(() -> received(server, "auth", "login", "") != null));
        assertTrue(dialogText().contains("Wrong login or password"));
        assertTrue(shown(activity) instanceof SigninFragment);
        assertNull("no code is sent", auth.lastSms());
        // A refused login opens no session, so the device step must not follow.
        assertNull("no device step without a session", received(server, "auth", "MAC_IP", ""));
    }

    @Test
    public void aWrongSmsCodeShowsTheAttemptsLeftAndSignsNotIn() throws Exception {
        AuthActivity activity = openSignIn();
        submit(activity, LOGIN, PASSWORD);
        assertTrue("the code was sent by SMS", await(() -> auth.lastSms() != null));
        // The wrong code is whichever of 000000 and 111111 differs from the code sent, so it can
        // never match by chance.
        String wrong = auth.lastSms().equals("000000") ? "111111" : "000000";

        enterSmsCode(activity, server, wrong);

        // After one wrong code the message formats 2 as the attempts left.
        assertTrue(dialogText().contains(activity.getString(R.string.invalid_code_attempt_remaining, 2)));
        assertTrue(shown(activity) instanceof SmsLoginFragment);
        assertNull("the main screen does not open", shadowOf(activity).getNextStartedActivity());
        // Without the access request no session data is fetched, which backs the unchanged
        // SmsLoginFragment and the missing next activity.
        assertNull("no access data without a confirmed session", received(server, "auth", "access", ""));
    }

    @Test
    public void signInStaysDisabledUntilLoginAndPasswordAreTyped() throws Exception {
        AuthActivity activity = openSignIn();
        int pageText = activity.getColor(R.color.auth_page_text_color);
        // The hint colour is compared with the page text colour so hints stay readable on the
        // sign-in background.
        assertEquals("the hints read on the page", pageText, ((TextView) activity.findViewById(R.id.pwd)).getCurrentHintTextColor());
        ((TextView) activity.findViewById(R.id.login)).setText(LOGIN);
        shadowOf(Looper.getMainLooper()).idle();
        // With only the login typed the button stays disabled, and its disabled label still uses
        // the page text colour.
        assertFalse(activity.findViewById(R.id.sign_in_btn).isEnabled());
        assertEquals("so does the disabled label", pageText, ((TextView) activity.findViewById(R.id.sign_in_btn)).getCurrentTextColor());

        ((TextView) activity.findViewById(R.id.pwd)).setText(PASSWORD);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.sign_in_btn).isEnabled());
    }
}
