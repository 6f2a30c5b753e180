package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.AuthActivity;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.application.UIDrawerService;
import com.valritix.mbcphone.siab.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import bankserver.AuthArea;
import bankserver.BankServer;
import bankserver.StartArea;

/** The app signed in on the stand-in bank with login, password and the SMS code, as a user does. */
final class SignedIn {

    private SignedIn() {
    }

    static BankServer start() throws Exception {
        BankServer server = AppUnderTest.startServer();
        AuthArea auth = server.area(AuthArea.class);
        auth.addUser("ivanov", "Secret-7", "+79990001122");
        Map<String, String> sms = new HashMap<>();
        sms.put("passLength", "6");
        server.area(StartArea.class).settings.put("smscrypto", sms);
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
        return server;
    }

    /**
     * Stops the bank and drops the process-wide local broadcast manager, which holds this test's
     * application: the next test's application must get its own when it is created.
     */
    static void stop(BankServer server) throws Exception {
        server.stop();
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Runs the main looper, and the UI-drawing service each time the app starts it (Robolectric
     * does not run started services), until the condition holds; false after ten seconds.
     */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                Robolectric.buildService(UIDrawerService.class, service).create().startCommand(0, i);
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
