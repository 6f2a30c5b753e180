/*
 * Drives one sign-in in which an eToken code confirms the login instead of an SMS code. Before any
 * screen is built, @Before starts a server through SignInTest.startBank and sets the etoken flag
 * on the user record; @After stops that server. The test submits login and password, waits for the
 * method sheet, and taps its eToken entry. It then types the code the server holds in etokenCode
 * into the code screen, and passes when the main screen starts next and no SMS was recorded.
 */
package com.valritix.mbcphone.screen.auth.login;

import static com.valritix.mbcphone.activities.AppUnderTest.until;
import static com.valritix.mbcphone.screen.auth.login.SignInTest.LOGIN;
import static com.valritix.mbcphone.screen.auth.login.SignInTest.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.DialogFragment;

import com.valritix.mbcphone.activities.AuthActivity;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.screen.settings.SettingsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bankserver.AuthArea;
import bankserver.BankServer;

/**
 * Sign-in with a second confirmation method: the user who has an eToken as well as SMS picks it from
 * the methods the bank offers, and the code the eToken shows completes the sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EtokenSignInTest {

    private BankServer server;

    @Before
    public void startServer() throws Exception {
        server = SignInTest.startBank();
        // The flag goes on the server's own user record before the sign-in screen exists, so every
        // request in the flow sees it.
        server.area(AuthArea.class).users.get(LOGIN).etoken = true;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theEtokenChosenFromTheMethodsConfirmsTheSignIn() throws Exception {
        AuthArea auth = server.area(AuthArea.class);
        AuthActivity activity = SignInTest.openSignIn();
        SignInTest.submit(activity, LOGIN, PASSWORD);
        // A one-element array lets the lambda given to until store the fragment it finds, because
        // a lambda can only capture effectively final locals.
        DialogFragment[] sheet = new DialogFragment[1];
        assertTrue("the methods are offered", until(() -> (sheet[0] = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SELECT_SIGNATURE_METHOD_FRAGMENT_TAG")) != null && sheet[0].getDialog() != null));
        // The tap goes to the dialog window's decor view, which is a separate view tree from the
        // activity's; getDialog cannot be null here because the wait above required it.
        SettingsTest.tap(sheet[0].getDialog().getWindow().getDecorView(), "eToken");

        assertTrue("the eToken code is asked", until(() -> auth.etokenCode != null));
        // The eToken code goes into the same code field the SMS flow uses, which is why
        // enterSmsCode serves for it.
        SignInTest.enterSmsCode(activity, server, auth.etokenCode);

        assertEquals(MainScreenActivity.class.getName(), SignInTest.nextStarted(activity).getComponent().getClassName());
        // A null lastSms shows the eToken confirmation replaced the SMS rather than being sent
        // alongside it.
        assertNull("no SMS was sent", auth.lastSms());
    }
}
