/*
 * Drives the sign-in screen under Robolectric against a BankServer that is started before each
 * test and stopped after it. The test clicks the About link and then builds the activity the app
 * asked to start, because Robolectric only records started intents and does not launch them. It
 * then reads every text in that activity's window to find the About title and the version.
 */
package com.valritix.mbcphone.screen.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.AuthActivity;
import com.valritix.mbcphone.activities.BaseUnrecoverableActivity;
import com.valritix.mbcphone.screen.auth.login.SignInTest;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bankserver.BankServer;

/** About: the sign-in screen's "About the app" link opens the About screen with the app's version. */
@RunWith(RobolectricTestRunner.class)
public class AboutAppTest {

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
    public void theSignInScreensLinkOpensAboutWithTheVersion() throws Exception {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // The app must first ask the server for bank information and then show the link, so the
        // click is not made on a screen that has not loaded yet.
        assertTrue("bank information asked", AppUnderTest.await(server, "bank"));
        assertTrue("the About link shows", SignInTest.await(() -> auth.findViewById(R.id.label_about_app).isShown()));

        auth.findViewById(R.id.label_about_app).performClick();
        AppUnderTest.settle();

        // The intent recorded by the click; About is built from it below so that its views can be
        // read.
        Intent next = shadowOf(auth).getNextStartedActivity();
        assertNotNull("About started", next);
        // About is hosted in BaseUnrecoverableActivity rather than its own activity, so this class
        // check alone does not prove the screen; the text checks below do.
        assertEquals(BaseUnrecoverableActivity.class.getName(), next.getComponent().getClassName());
        BaseUnrecoverableActivity about = Robolectric.buildActivity(BaseUnrecoverableActivity.class, next).setup().get();
        AppUnderTest.settle();

        String shown = AppUnderTest.texts(about.getWindow().getDecorView());
        assertTrue(shown, shown.contains(about.getString(R.string.about_app)));
        // The version string the About screen must show.
        assertTrue(shown, shown.contains("4.1.1.17"));
    }
}
