/*
 * Drives a full sign-in against the local bank server with SignInTest's helpers, opens the home
 * screen from the intent the sign-in started, presses Back and confirms the exit dialog. It then
 * waits for a closesession request in the auth area and checks that the request carries a session
 * id. It also checks that the server no longer counts that session as signed in, and expects the
 * next started activity to be the sign-in one.
 */
package com.valritix.mbcphone.activities;

import static com.valritix.mbcphone.screen.auth.login.SignInTest.await;
import static com.valritix.mbcphone.screen.auth.login.SignInTest.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.valritix.mbcphone.screen.auth.login.SignInTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import bankserver.AuthArea;
import bankserver.BankServer;
import bankserver.Request;

/**
 * Log out: Back on the home screen asks whether to exit; yes closes the session at the bank and
 * returns to the sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private BankServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh bank server for each test, stopped again after it.
        server = SignInTest.startBank();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void backOnHomeAndYesClosesTheSessionAndOpensTheSignIn() throws Exception {
        AuthArea auth = server.area(AuthArea.class);
        AuthActivity signIn = SignInTest.openSignIn();
        SignInTest.submit(signIn, SignInTest.LOGIN, SignInTest.PASSWORD);
        // The SMS code can only be read from the server once it has recorded one, so the wait
        // comes first.
        assertTrue("the code was sent by SMS", await(() -> auth.lastSms() != null));
        SignInTest.enterSmsCode(signIn, server, auth.lastSms());
        Intent main = SignInTest.nextStarted(signIn);

        // The home screen is built from the very intent the sign-in activity started.
        MainScreenActivity home = Robolectric.buildActivity(MainScreenActivity.class, main).setup().get();
        home.onBackPressed();
        // The exit question appears asynchronously, so the check polls until the latest dialog is
        // a showing AlertDialog.
        assertTrue("the exit question is shown", await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue("the session was closed at the bank", await(() -> received(server, "auth", "closesession", "") != null));
        Request close = received(server, "auth", "closesession", "");
        // This id is what the following isSignedIn check is made against.
        assertNotNull("with the session's id", close.sessionId());
        // The server records a request before it answers it.
        assertTrue("the bank no longer knows the session", await(() -> !server.isSignedIn(close)));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
    }
}
