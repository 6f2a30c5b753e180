package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;


import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.AuthActivity;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.siab.R;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;

import bankserver.AuthArea;
import bankserver.BankServer;
import bankserver.StartArea;

/** The app signed in on the stand-in bank with login, password and the SMS code, as a user does. */
final class SignedIn {

    private SignedIn() {
    }

    static BankServer start() throws Exception {
        return start(bank -> { });
    }

    /** The same, with the stand-in bank set up as the test needs before the app starts. */
    static BankServer start(Consumer<BankServer> setUp) throws Exception {
        BankServer server = AppUnderTest.startServer();
        setUp.accept(server);
        AuthArea auth = server.area(AuthArea.class);
        auth.addUser("ivanov", "Secret-7", "+79990001122");
        Map<String, String> sms = new HashMap<>();
        sms.put("passLength", "6");
        server.area(StartArea.class).settings.put("smscrypto", sms);
        signIn(server);
        return server;
    }

    /** Signs the user in (again) with login, password and the SMS code. */
    static void signIn(BankServer server) throws Exception {
        AuthArea auth = server.area(AuthArea.class);
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        assertTrue(await(() -> activity.findViewById(R.id.sign_in_btn) != null));
        ((TextView) activity.findViewById(R.id.login)).setText("ivanov");
        ((TextView) activity.findViewById(R.id.pwd)).setText("Secret-7");
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.sign_in_btn).performClick();
        assertTrue(await(() -> auth.lastSms() != null && activity.findViewById(R.id.code) != null));
        ((TextView) activity.findViewById(R.id.code)).setText(auth.lastSms());
        Intent[] next = new Intent[1];
        assertTrue(await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null));
        assertEquals(MainScreenActivity.class.getName(), next[0].getComponent().getClassName());
    }

    /** Stops the bank (AppUnderTest gives the next test's app a fresh event bus). */
    static void stop(BankServer server) throws Exception {
        server.stop();
    }

    /** See {@link AppUnderTest#until}. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        return AppUnderTest.until(condition);
    }
}
