package com.valritix.mbcphone.ms.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.AuthActivity;
import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.activities.PushSettingsActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.push.DeviceRegistrationService;
import com.valritix.mbcphone.push.PushSettingsService;
import com.valritix.mbcphone.screen.auth.login.SignInTest;
import com.valritix.mbcphone.siab.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bankserver.AuthArea;
import bankserver.BankServer;
import bankserver.PushArea;
import bankserver.StartArea;
import broadcast.BroadcastManager;

/**
 * Job 57: with the bank's push on and this device registered for push, the user turns information
 * pushes on in the push settings; the bank keeps the setting for the device's push id. Android binds
 * the app's services (the test does, as RegisterForPushTest says).
 */
@RunWith(RobolectricTestRunner.class)
public class PushSettingsJobTest {

    private BankServer server;
    private DeviceRegistrationService registration;
    private PushSettingsService settings;

    @Before
    public void startServer() throws Exception {
        server = SignInTest.startBank();
        StartArea start = server.area(StartArea.class);
        start.pushOn = "1";
        Map<String, String> push = new HashMap<>();
        push.put("fcmid", "1001");
        push.put("fcmProjectId", "bank-push");
        push.put("fcmApplicationId", "1:1001:android:1");
        push.put("fcmApiKey", "key-1");
        start.settings.put("commonPush", push);
        Application app = RuntimeEnvironment.getApplication();
        registration = Robolectric.buildService(DeviceRegistrationService.class).create().get();
        settings = Robolectric.buildService(PushSettingsService.class).create().get();
        for (Class<?> type : new Class<?>[]{DeviceRegistrationService.class, PushSettingsService.class}) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), new ComponentName(app, type),
                    (type == PushSettingsService.class ? settings : registration).onBind(new Intent()));
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void informationPushesTurnedOnAreKeptByTheBank() throws Exception {
        PushArea push = server.area(PushArea.class);
        AuthArea auth = server.area(AuthArea.class);
        AuthActivity signIn = SignInTest.openSignIn();
        BroadcastManager.getInstance(signIn).sendBroadcast(new Intent("PushToken").putExtra("UsualPush", "token-17"));
        assertTrue("the device is registered", AppUnderTest.until(() -> !push.devices.isEmpty()));
        SignInTest.submit(signIn, SignInTest.LOGIN, SignInTest.PASSWORD);
        assertTrue(AppUnderTest.until(() -> auth.lastSms() != null));
        SignInTest.enterSmsCode(signIn, server, auth.lastSms());
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class, SignInTest.nextStarted(signIn)).setup().get();
        // The user has no control question yet: the main screen offers one, and the user skips it.
        assertTrue(AppUnderTest.until(() -> main.findViewById(R.id.optional_action_button) != null));
        main.findViewById(R.id.optional_action_button).performClick();
        assertTrue("the home screen loads", AppUnderTest.until(MBSClient.getInstance()::isForegroundReady));

        PushSettingsActivity screen = Robolectric.buildActivity(PushSettingsActivity.class,
                new Intent(signIn, PushSettingsActivity.class)).setup().get();
        AppUnderTest.settle();
        screen.findViewById(R.id.info_push_switch).performClick();

        assertTrue("the bank keeps the setting", AppUnderTest.until(() -> push.infoPushOn));
        assertEquals("token-17", push.pushUid);
    }
}
