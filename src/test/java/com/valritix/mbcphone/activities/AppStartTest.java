package com.valritix.mbcphone.activities;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.valritix.mbcphone.screen.auth.login.SigninFragment;
import com.valritix.mbcphone.siab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bankserver.BankServer;

/**
 * The app's start, as a user meets it: the application comes up, the sign-in screen opens, loads the
 * bank's configuration from the server that the app's own setting names, and shows the login form.
 * Run alone with {@code mvn -B test -Dtest=AppStartTest}: it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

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
    public void theAppStartsOnTheSignInScreenWithTheBanksConfiguration() throws Exception {
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();

        assertTrue("config.xml asked", AppUnderTest.await(server, "/config.xml"));
        assertTrue("bank information asked", AppUnderTest.await(server, "bank"));

        System.out.println("The start screen shows:\n" + AppUnderTest.texts(activity.getWindow().getDecorView()));
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        assertTrue(String.valueOf(shown), shown instanceof SigninFragment);
        assertTrue(activity.findViewById(R.id.contentFrame).isShown());
    }
}
