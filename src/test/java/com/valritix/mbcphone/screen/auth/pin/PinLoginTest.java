/*
 * Covers quick login with a PIN and the links on the PIN entry screen, with the server's auth
 * settings offering PIN login. setPinAtFirstLogin runs the first login with the set-PIN switch on,
 * typing PIN twice and stopping at the sensor offer. FingerprintLoginTest reuses it, and
 * openSignInWithPin builds the next sign-in screen, which opens on the PIN entry. typePin presses
 * the PIN keys of any activity, and tap waits for a control to show before tapping it. Each test's
 * own server starts in @Before and stops in @After.
 */
package com.valritix.mbcphone.screen.auth.pin;

import static com.valritix.mbcphone.screen.auth.login.SignInTest.LOGIN;
import static com.valritix.mbcphone.screen.auth.login.SignInTest.await;
import static com.valritix.mbcphone.screen.auth.login.SignInTest.enterSmsCode;
import static com.valritix.mbcphone.screen.auth.login.SignInTest.nextStarted;
import static com.valritix.mbcphone.screen.auth.login.SignInTest.openSignIn;
import static com.valritix.mbcphone.screen.auth.login.SignInTest.received;
import static com.valritix.mbcphone.screen.auth.login.SignInTest.shown;
import static com.valritix.mbcphone.screen.auth.login.SignInTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valritix.mbcphone.activities.AuthActivity;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.activities.ChatActivity;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.activities.RatesActivity;
import com.valritix.mbcphone.activities.SignInLinksTest;
import com.valritix.mbcphone.screen.auth.login.SignInTest;
import com.valritix.mbcphone.screen.auth.sensor.UseSensorFragment;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import bankserver.AuthArea;
import bankserver.BankServer;
import bankserver.StartArea;

/**
 * Quick login with a PIN: the user asks for a PIN on the sign-in form, sets it after the first
 * login confirmed by SMS, and the next time signs in with the PIN alone.
 */
@RunWith(RobolectricTestRunner.class)
public class PinLoginTest {

    /**
     * The PIN is given as key view ids, so typing it means clicking these four buttons in order.
     */
    private static final int[] PIN = {R.id.number_2, R.id.number_5, R.id.number_8, R.id.number_0};

    private BankServer server;

    @Before
    public void startServer() throws Exception {
        server = SignInTest.startBank();
        Map<String, String> auth = new HashMap<>();
        auth.put("authPIN", "1");
        server.area(StartArea.class).settings.put("auth", auth);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void typePin(android.app.Activity activity) {
        // The looper is idled after each key so the app handles one press before the next, as real
        // touches would be.
        for (int key : PIN) {
            activity.findViewById(key).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps a control of the PIN entry once it shows, as a user can only tap what shows. */
    private static void tap(AuthActivity activity, int id, String what) throws InterruptedException {
        // Waiting on isShown rather than on the view existing stops a hidden control from being
        // clicked.
        assertTrue(what + " shows", await(() -> activity.findViewById(id).isShown()));
        activity.findViewById(id).performClick();
    }

    @Test
    public void aPinSetAfterTheFirstLoginSignsInTheNextTime() throws Exception {
        AuthActivity first = setPinAtFirstLogin(server);
        // action_button on the sensor offer goes on without turning fingerprint on, which lets the
        // first sign-in reach the main screen.
        first.findViewById(R.id.action_button).performClick();
        assertEquals(MainScreenActivity.class.getName(), nextStarted(first).getComponent().getClassName());

        AuthActivity next = openSignInWithPin();
        typePin(next);
        // The PIN alone signs in: the pin login request reaches the server and the main screen
        // starts without an SMS step.
        assertTrue("the PIN was sent", await(() -> received(server, "auth", "pin", "login") != null));
        assertEquals(MainScreenActivity.class.getName(), nextStarted(next).getComponent().getClassName());
    }

    /** The chat from the PIN entry: its chat button opens the chat with the bank. */
    @Test
    public void thePinEntrysChatButtonOpensTheChat() throws Exception {
        // A copy of the shared chat settings, so anything done to the settings map leaves the
        // constant unchanged.
        server.area(StartArea.class).settings.put("chat", new HashMap<>(SignInLinksTest.CHAT_BEFORE_SIGN_IN));
        AuthActivity first = setPinAtFirstLogin(server);
        first.findViewById(R.id.action_button).performClick();
        // Waiting for the main screen start ensures the first sign-in has finished before the
        // second screen opens.
        nextStarted(first);

        AuthActivity next = openSignInWithPin();
        tap(next, R.id.chatBtn, "the chat button");
        assertEquals(ChatActivity.class.getName(), nextStarted(next).getComponent().getClassName());
    }

    /** The PIN entry's news, rates and About links open what the sign-in form's links open. */
    @Test
    public void thePinEntrysNewsRatesAndAboutLinksOpenTheirScreens() throws Exception {
        // The news link opens this address in a view intent rather than a screen of the app.
        server.area(StartArea.class).newsUrl = "https://bank.example/news";
        AuthActivity first = setPinAtFirstLogin(server);
        first.findViewById(R.id.action_button).performClick();
        nextStarted(first);

        AuthActivity next = openSignInWithPin();
        tap(next, R.id.newsBtn, "the news button");
        // nextStarted takes the recorded intents one at a time, so each check follows the tap just
        // before it.
        Intent news = nextStarted(next);
        assertEquals(Intent.ACTION_VIEW, news.getAction());
        assertEquals("https://bank.example/news", news.getDataString());
        tap(next, R.id.ratesBtn, "the rates button");
        assertEquals(RatesActivity.class.getName(), nextStarted(next).getComponent().getClassName());
        tap(next, R.id.label_about_app, "the About link");
        Intent about = nextStarted(next);
        assertEquals(BaseUnrecoverableActivity.class.getName(), about.getComponent().getClassName());
        // The About link opens a BaseUnrecoverableActivity whose TARGET_FRAGMENT extra picks the
        // About screen.
        assertEquals(BaseUnrecoverableActivity.TargetFragment.ABOUT_APP, about.getSerializableExtra("TARGET_FRAGMENT"));
    }

    /** Signs in by password and SMS asking for a PIN, sets it, and stops at the sensor screen. */
    static AuthActivity setPinAtFirstLogin(BankServer server) throws Exception {
        AuthArea auth = server.area(AuthArea.class);
        AuthActivity first = openSignIn();
        // The set-PIN switch must be on before submitting, so the flow after the SMS code goes on
        // to the PIN setup.
        tap(first, R.id.set_pin, "the set-PIN switch");
        submit(first, LOGIN, SignInTest.PASSWORD);
        assertTrue("the code was sent by SMS", await(() -> auth.lastSms() != null));
        enterSmsCode(first, server, auth.lastSms());

        assertTrue("the PIN setup opens", await(() -> shown(first) instanceof PinCodeFragment));
        // The first round sets the PIN and the second confirms it; the server record is checked
        // next through hasPin.
        typePin(first);
        typePin(first);
        assertTrue("the PIN was registered", await(() -> auth.hasPin(LOGIN)));
        // Returning on the sensor offer leaves the caller to decide with action_button whether
        // fingerprint is used.
        assertTrue("the fingerprint offer follows", await(() -> shown(first) instanceof UseSensorFragment));
        return first;
    }

    static AuthActivity openSignInWithPin() throws InterruptedException {
        // Called after a PIN is registered, a fresh AuthActivity is expected to open on the PIN
        // entry rather than the login form.
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        assertTrue("the PIN entry opens", await(() -> shown(activity) instanceof PinCodeFragment));
        return activity;
    }
}
